/*
 * Two value kinds, INT and STRING, in that ordinal order.
 */
package co.ixleza.sdk;

public enum ValueType {
    INT,
    STRING
}
