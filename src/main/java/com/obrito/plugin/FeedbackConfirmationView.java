/*
 * Shows a scrollable confirmation screen with an icon, a title, a subtitle and a continue button.
 * The constructor inflates the layout into this view and caches its children. A click on continue
 * is reported to the Dynatrace Callback and then forwarded to the FeedbackPresenter set through
 * setListener. applyStyle colours the screen and sets its texts from ConfigManager2 content under
 * appFeedback/confirmation.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.dynatrace.android.callback.Callback;

public class FeedbackConfirmationView extends NestedScrollView {
    public AppCompatButton continueButton;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public FeedbackPresenter listener;

    public FeedbackConfirmationView(Context context) {
        super(context);

        setup(context);
    }

    public final void setup(Context context) {
        // attachToRoot true places the layout inside this scroll view, which lets findViewById
        // below locate its children.
        LayoutInflater.from(context).inflate(R.layout.sypi_feedback_confirmation,this,true);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the content to the full viewport height even when it is shorter.
        setFillViewport(true);

        this.subtitleView = findViewById(R.id.description);
        this.titleView = findViewById(R.id.title);
        this.iconView = findViewById(R.id.confirmationIcon);
        this.continueButton = findViewById(R.id.btnContinue);
        this.continueButton.setOnClickListener(v -> {
            Callback.onClick_enter(v);
            // The finally block makes sure onClick_exit runs even if the handler throws, keeping
            // each enter paired with an exit.
            try {
                onContinueClicked(v);
            } finally {
                Callback.onClick_exit();
            }
        });
    }

    public final void onContinueClicked(View v) {
        // Until a listener is set, the button does nothing.
        if(this.listener == null)
            return;

        listener.navigateToAccount();
    }

    public void setListener(FeedbackPresenter listener) {
        this.listener = listener;
    }

    public void applyStyle(ConfigManager2 styleProvider) {
        FormStyle palette = styleProvider.getStyles();

        palette.applyBackground(this);
        palette.applyImageTint(iconView,"primary");

        styleProvider.getContent("appFeedback","confirmation","title").applyLinkStyle(titleView);
        styleProvider.getContent("appFeedback","confirmation","subtitle").applyLinkStyle(subtitleView);
        styleProvider.getContent("appFeedback","confirmation","continueButton").applyOutlineStyle(continueButton);
    }
}
