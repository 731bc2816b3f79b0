package com.obrito.plugin;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The biometrics settings screen: a label and the opt-in switch. A tap on the switch goes to the
 * presenter; setting it from the stored flag does not.
 */
public class BiometricsView extends FrameLayout {
    public BiometricsPresenter presenter;
    public final TextView label;
    public final SwitchCompat optinSwitch;
    public final CompoundButton.OnCheckedChangeListener onChecked = (button, checked) -> {
        if (presenter != null) {
            presenter.onOptinChanged(checked);
        }
    };

    public BiometricsView(Context context) {
        super(context);
        inflate(context, R.layout.sypi_layout_biometrics_settings, this);
        label = findViewById(R.id.labelBiometrics);
        optinSwitch = findViewById(R.id.switchBiometrics);
        optinSwitch.setOnCheckedChangeListener(onChecked);
    }

    public void setPresenter(BiometricsPresenter presenter) {
        this.presenter = presenter;
    }

    public void setBiometricsOptin(boolean optin) {
        optinSwitch.setOnCheckedChangeListener(null);
        optinSwitch.setChecked(optin);
        optinSwitch.setOnCheckedChangeListener(onChecked);
    }

    public void applyStrings(ConfigManager2 strings) {
        strings.getContent("more", "biometric", "optinLabel").applyText(label);
    }
}
