/*
 * Marker interface with no members, usable only as a type tag.
 */
package com.obrito.plugin;

public interface Marker {
}
