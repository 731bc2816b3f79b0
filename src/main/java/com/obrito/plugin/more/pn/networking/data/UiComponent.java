package com.obrito.plugin.more.pn.networking.data;

import com.obrito.plugin.UiComponentState;

/**
 * A component of a server-driven screen: the value and toggle state it was loaded with, and the
 * state its view shows now.
 */
public class UiComponent {
    public Integer value;
    public boolean toggled;
    public UiComponentState viewData;

    /** After a save, the state the view shows becomes the loaded state. */
    public void updateDefaultValues() {
        if (viewData != null) {
            value = viewData.value;
            toggled = viewData.toggled;
        }
    }
}
