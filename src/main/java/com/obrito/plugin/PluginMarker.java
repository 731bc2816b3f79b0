package com.obrito.plugin;

/**
 * Marker interface.
 */
public interface PluginMarker {

}
