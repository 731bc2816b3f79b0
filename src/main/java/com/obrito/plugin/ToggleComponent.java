package com.obrito.plugin;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.obrito.plugin.more.pn.networking.data.UiComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the state of a toggle component and optionally its input components.
 * It updates the parent state when a child component state changes and sends the state
 * back to the presenter.
 */

public class ToggleComponent extends UiComponentHolder {

    /**
     * store reference to child component if present
     */
    public List<InputComponent> children = new ArrayList<>();

    public ToggleComponent(UiComponent component, View view) {
        super(component, view);
    }

    @Override
    public void setChecked(boolean checked) {
        component.viewData.toggled = checked;
    }

    @Override
    public void onChildUpdated(InputComponent child) {
        // an unchanged toggle takes its changed state from its children
        if (!isChanged()) {
            updateParentState();
        }
    }

    public void addChild(InputComponent child) {
        children.add(child);
    }
    // helpers
    public AppCompatCheckBox getCheckBox() {
        if (view == null) {
            return null;
        }

        // returns the checkbox from the toggle
        return (AppCompatCheckBox) ((ViewGroup) view.findViewById(R.id.checkboxLayout))
                .getChildAt(0);
    }

    public String getKey() {
        return component.key;
    }

    /**
     * viewData.toggled is the current state and toggled the loaded state; changed means they differ.
     */
    public boolean isChanged() {
        return component.viewData.toggled != component.toggled;
    }

    // notifies the registered listener of this view
    public void notifyListener() {
        if (callback == null) {
            return;
        }

        callback.onResult(this);
    }

    public boolean isChecked() {
        return component.viewData.toggled;
    }

    /**
     * Reports the changed state of this toggle to the listener. Without children the toggle's
     * own change is reported; a toggled-on component that is unchanged takes its state from
     * its children.
     */
    public void onToggle() {
        if (callback == null) return;

        // there is no child in this component
        if (children.size() == 0) {
            // notify listener of the toggle state
            callback.onStatus(getKey(), isChanged());
        } else {

            // With children: switched off reports its own change; switched on and changed reports
            // true; switched on but unchanged reports true only if a child is selected.
            boolean toggled = this.component.viewData.toggled;
            if (!toggled) {
                callback.onStatus(getKey(), isChanged());
            }
            else if (toggled) {
                if (isChanged()) {
                    callback.onStatus(getKey(), true);
                }
                else {
                    updateParentState();
                }
            }
        }
    }

    public void updateParentState() {
        // Reports true if any child is selected, false otherwise; requires callback to be set.
        boolean changed = false;
        for (InputComponent child: children) {
            if (child.isSelected()) {
                changed = true;
                break;
            }
        }
        callback.onStatus(getKey(), changed);
    }

    public String getChildValue() {
        // Only the first child's value is used; "" when there are no children.
        return children.size() > 0 ? String.valueOf(children.get(0).getValue()) : "";
    }
}
