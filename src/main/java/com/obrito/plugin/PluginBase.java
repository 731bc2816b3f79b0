/*
 * Abstract base adding no members beyond implementing ResultTransformer.
 */
package com.obrito.plugin;

public abstract class PluginBase implements ResultTransformer {
}
