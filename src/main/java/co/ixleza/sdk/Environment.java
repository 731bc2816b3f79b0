/*
 * Two deployment targets, STAGING and PROD, in that ordinal order.
 */
package co.ixleza.sdk;

public enum Environment {
    STAGING,
    PROD
}
