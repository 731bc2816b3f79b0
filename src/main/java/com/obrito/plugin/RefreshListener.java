/*
 * Single callback, onRefresh, taking no arguments and returning nothing.
 */
package com.obrito.plugin;

public interface RefreshListener {
  void onRefresh();
}
