/*
 * Has no members, so implementers owe no methods at all.
 */
package co.ixleza.sdk;

public interface MetricsSink {}
