package com.obrito.plugin;

import android.view.View;

import com.obrito.plugin.more.pn.networking.data.UiComponent;

/**
 * Pairs a UiComponent with its rendered view and the value entered for it.
 */
public class UiComponentHolder {
    public UiComponent component;
    public View view;
    public String value;
    /**
     * Only stored here. Nothing in this class invokes it.
     */
    public ResultListener callback;

    public UiComponentHolder(UiComponent component, View view){
        this.component = component;
        // Starts as an empty string, never null, until setValue is called.
        this.value = "";
        this.view = view;
    }

    /** A toggle keeps its checked state; other components have none. */
    public void setChecked(boolean checked) {
    }

    /** A toggle hears of a change of its amount input; other components have none. */
    public void onChildUpdated(InputComponent child) {
    }

    public void setCallback(ResultListener listener) {
        this.callback = listener;
    }
    public View getView() {
        return this.view;
    }

    public String getValue() {
        return this.value;
    }

    public void refreshDefaults(){
        this.component.updateDefaultValues();
    }

    public UiComponent getComponent() {
        return component;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
