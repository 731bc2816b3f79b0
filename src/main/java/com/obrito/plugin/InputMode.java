/*
 * Four input modes; allModes returns a new array of them in declaration order.
 */
package com.obrito.plugin;

public enum InputMode {
    AUTO,
    TEXT,
    BYTE,
    NUMERIC;

    public static InputMode[] allModes() {
        return new InputMode[] { AUTO, TEXT, BYTE, NUMERIC };
    }
}
