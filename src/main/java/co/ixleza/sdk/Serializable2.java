package co.ixleza.sdk;

/**
 * Declares no members and does not extend java.io.Serializable.
 */
public interface Serializable2 {
}
