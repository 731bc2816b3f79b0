package com.obrito.plugin;

import android.view.View;

import com.obrito.plugin.more.pn.networking.data.UiComponent;
import com.obrito.plugin.widget.edittext.SyfEditText;

/**
 * An amount input of a server-driven screen, shown inside the toggle it belongs to (validator).
 * The amount entered is the view data's value; it is selected while it differs from the loaded
 * value.
 */
public class InputComponent extends UiComponentHolder {
    public ToggleComponent validator;
    public String error;

    public InputComponent(UiComponent component, View view) {
        super(component, view);
    }

    public SyfEditText getInputView() {
        return view.findViewById(R.id.dataInputLayout);
    }

    /** The loaded amount, as text. */
    public String getRawValue() {
        return component.value == null ? "" : String.valueOf(component.value);
    }

    public void setAmount(Integer amount) {
        component.viewData.value = amount;
    }

    public boolean isSelected() {
        return component.viewData.value != null && !component.viewData.value.equals(component.value);
    }

    public String getError() {
        return error;
    }

    public void showError(String error) {
        this.error = error;
    }

    /** Tells the toggle the amount changed. */
    public void notifyChanged() {
        if (validator != null) validator.onChildUpdated(this);
    }
}
