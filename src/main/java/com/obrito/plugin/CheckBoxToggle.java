/*
 * Binds a toggle component's check box to its model. bind copies the model's checked state to the
 * box and installs a click handler, and that handler writes the new state back, runs the toggle
 * hooks and shows or hides the nested input box layout.
 */
package com.obrito.plugin;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

public class CheckBoxToggle {

    public ToggleComponent item;
    public LinearLayout inputBoxLayout;

    public CheckBoxToggle(ToggleComponent item) {
        this.item = item;
    }

    public final void onCheckChanged(AppCompatCheckBox box, View view) {
        item.setChecked(box.isChecked());
        item.onToggle();
        item.notifyListener();
        // inputBoxLayout is looked up in bind, so bind must run before any click reaches this
        // handler.
        inputBoxLayout.setVisibility(box.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Create a apply the necessary changes to this component.
     */
    public void bind() {

        inputBoxLayout = item.getView().findViewById(R.id.inputboxLayout);
        AppCompatCheckBox box = item.getCheckBox();
        box.setChecked(item.isChecked());
        box.setOnClickListener( (view) -> onCheckChanged(box, view));
    }

    public LinearLayout getLayout() { return inputBoxLayout; }
}
