/*
 * Defines no methods; any class may implement it without extra code.
 */
package co.ixleza.sdk;

public interface PreferencesStore {}
