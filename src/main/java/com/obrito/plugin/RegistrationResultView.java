/*
 * A full-screen view that inflates its layout, fills its message, button and icon from content and
 * style settings, and forwards the exit button's click to a listener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

public class RegistrationResultView extends ConstraintLayout {
    public TextView messageView;
    public AppCompatButton exitButton;
    public ImageView iconView;
    public View shadowView;

    public RegistrationScreen listener;

    public RegistrationResultView(Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        // Inflating with this view as the root attaches the layout's children to it, so the
        // findViewById lookups below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_regisration_result_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        messageView = findViewById(R.id.tvMessage);
        exitButton = findViewById(R.id.btnExit);
        iconView = findViewById(R.id.ivResult);
        shadowView = findViewById(R.id.shadow);
        exitButton.setOnClickListener(this::onExitClicked);
    }

    /**
     * Calls show on the listener, so setListener must be called before the button is tapped; a
     * null listener throws.
     */
    public final void onExitClicked(View view) {
        listener.show();
    }

    public void setListener(RegistrationScreen listener) {
        this.listener = listener;
    }

    /**
     * Relies on the child views found by initViews in the constructor. It tints the icon with the
     * accent color and hides the shadow view.
     */
    public void bindResult(ConfigManager2 strings) {

        strings.getContent("userRegistration", "confirmation", "successDescription").applyTo(messageView);

        strings.getContent("userRegistration", "confirmation", "button").applyToButton(exitButton);

        iconView.setColorFilter(strings.getStyles().getAccentColor());
        shadowView.setVisibility(View.GONE);
    }
}
