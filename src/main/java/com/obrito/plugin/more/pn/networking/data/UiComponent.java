package com.obrito.plugin.more.pn.networking.data;

import com.obrito.plugin.UiComponentState;

import java.util.ArrayList;
import java.util.List;

/**
 * A component of a server-driven screen (read with Gson): its type, id, key and tracking name, its
 * data, its sub components, the value and toggle state it was loaded with, and the state its view
 * shows now.
 */
public class UiComponent {
    public String type;
    public Integer id;
    public String key;
    public String tracking;
    public UiComponentData data = new UiComponentData();
    public List<UiComponent> subComponents = new ArrayList<>();
    public Integer value;
    public boolean toggled;
    public UiComponentState viewData;

    public String getType() {
        return type;
    }

    /** The view starts in the loaded state. */
    public void initViewData() {
        if (viewData == null) viewData = new UiComponentState(this);
    }

    public void setViewData(UiComponentState viewData) {
        this.viewData = viewData;
    }

    /** After a save, the state the view shows becomes the loaded state. */
    public void updateDefaultValues() {
        if (viewData != null) {
            value = viewData.value;
            toggled = viewData.toggled;
        }
    }
}
