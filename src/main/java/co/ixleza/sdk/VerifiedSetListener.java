package co.ixleza.sdk;

/**
 * An interface with no methods, leaving implementers with nothing to define.
 */
public interface VerifiedSetListener {}
