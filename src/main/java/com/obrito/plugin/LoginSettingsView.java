/*
 * A settings row with a text label and a switch for remembering the login. Construction inflates
 * the layout into the row itself and wires the switch listener. bindContent styles the row and
 * sets the switch from the stored preference. Only user presses are reported to the
 * LoginSettingsPage listener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class LoginSettingsView extends RelativeLayout {

    public TextView labelView;
    public SwitchCompat switchView;
    public LoginSettingsPage listener;

    // only changes made by the user are reported
    public final CompoundButton.OnCheckedChangeListener checkedListener = (view, checked) -> {
        // isPressed filters out programmatic changes, such as the setChecked call in bindContent,
        // so only real taps are tracked.
        if (listener != null && view.isPressed()) {
            listener.trackToggle(checked, labelView.getText().toString());
        }
    };

    public LoginSettingsView(Context c) {
        super(c);
        inflateLayout(c);
    }

    public final void inflateLayout(Context c) {
        // Passing true for attachToRoot makes the inflated children direct contents of this
        // layout.
        LayoutInflater.from(c).inflate(R.layout.sypi_login_settings, this, true);
        labelView = this.findViewById(R.id.tvLabel);
        switchView = this.findViewById(R.id.syfSwitch);

        switchView.setOnCheckedChangeListener(checkedListener);
    }

    public void setListener(LoginSettingsPage l) {
        listener = l;
    }

    public void bindContent(ConfigManager2 content) {
        content.getStyles().applyStyle(this);

        content.getContent("more", "loginSettings", "enablePersistentLogin").applyDefaultStyle(labelView);
        content.getStyles().applySwitchStyle(switchView);

        // The switch is set after the listener is attached, which is why the listener needs its
        // isPressed check.
        switchView.setChecked(PersistentLoginUtils.shouldRememberLogin());
        switchView.setContentDescription(content.
                getContent("more", "loginSettings", "enablePersistentLogin").getValue());
    }
}
