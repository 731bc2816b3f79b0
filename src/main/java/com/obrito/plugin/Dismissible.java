package com.obrito.plugin;

/**
 * Something that can be dismissed.
 */
public interface Dismissible {
    /**
     * Nothing reports back whether anything was actually dismissed.
     */
    void dismiss();
}
