/*
 * Mutable copy of a UiComponent's value and toggled flag, taken by the copying constructor and
 * refreshed by updateFrom.
 */
package com.obrito.plugin;

import com.obrito.plugin.more.pn.networking.data.UiComponent;

public class UiComponentState {
    public Integer value;
    public boolean toggled;

    public UiComponentState(UiComponent component) {
        this.value = component.value;
        this.toggled = component.toggled;
    }

    /**
     * Leaves value null and toggled false.
     */
    public UiComponentState() {
    }

    public void updateFrom(UiComponent component) {
        this.value = component.value;
        this.toggled = component.toggled;
    }
}
