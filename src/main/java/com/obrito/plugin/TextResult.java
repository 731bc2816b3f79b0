package com.obrito.plugin;

/**
 * Component state holding a text value.
 */

public class TextResult extends UiComponentState {
    /**
     * Public and mutable; null until assigned.
     */
    public String text;
}
