/*
 * Three sizing modes: none, square or rectangle; getAll returns them in declaration order.
 */
package com.obrito.plugin;

public enum ForceMode {

    FORCE_NONE,

    FORCE_SQUARE,

    FORCE_RECTANGLE;

    public static ForceMode[] getAll()
    {
        return new ForceMode[]{ FORCE_NONE, FORCE_SQUARE, FORCE_RECTANGLE };
    }
}
