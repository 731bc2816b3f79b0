/*
 * A mutable boolean holder that starts false and can be read, set or cleared.
 */
package com.obrito.plugin;

public final class BooleanFlag {
  public boolean value;

  public final boolean getValue() {
    return this.value;
  }

  public final void reset() {
    this.value = false;
  }

  public final void setValue(boolean value) {
    this.value = value;
  }
}
