/*
 * Shows a one-time passcode entry screen and reports the user's verify, cancel and help actions to
 * an optional OtpActionListener. The verify button is enabled only while the input passes the
 * SyfEditText's own validation. Pressing Enter on the keyboard acts like the verify button. bind
 * fills the texts, the input length, the regex validator and the styles from a ConfigManager2.
 * showLoading and hideLoading swap the progress bar with the content.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.dynatrace.android.callback.Callback;
import com.obrito.plugin.R;
import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.ViewAccessibility;
import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

public class OtpVerifyView extends FrameLayout {

    public AppCompatButton verifyButton;
    public AppCompatButton cancelButton;
    public AppCompatButton helpButton;
    public SyfEditText otpInput;
    public TextView headerText;
    public View contentLayout;
    public ProgressBar progressBar;
    /**
     * Stays null until setListener is called; every action checks for null first, so events before
     * that are dropped without error.
     */
    public OtpActionListener listener = null;
    public StepProgressGroup stepProgressGroup;

    public OtpVerifyView(Context context) {
        this(context, null);
    }

    public OtpVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtpVerifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing true for attachToRoot makes the inflated views children of this frame, which
        // lets the findViewById lookups below find them.
        View rootView = LayoutInflater.from(context).inflate(R.layout.sypi_otp_verify_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        verifyButton = rootView.findViewById(R.id.btnVerify);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        headerText = rootView.findViewById(R.id.tvHeader);
        helpButton = rootView.findViewById(R.id.btnHelp);
        otpInput = rootView.findViewById(R.id.otpInput);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        stepProgressGroup = rootView.findViewById(R.id.stepProgressGroup);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Must run after the lookups above, because the handlers use those fields directly.
        setUpListeners();

        // Focuses the inner edit text and raises the keyboard as soon as the view is constructed,
        // before bind has run.
        ViewAccessibility.focusAndShowKeyboard(otpInput.getEditText());
    }

    public final void setUpListeners() {
        final TextWatcher watcher = new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every keystroke, so the button follows validity as the user
                // types and when text is set in code.
                verifyButton.setEnabled(isInputValid());
            }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        };
        otpInput.addTextWatcher(watcher);

        // Click handlers are wrapped in Dynatrace user-action tracking
        verifyButton.setOnClickListener(view -> {
            // The finally block makes sure the exit call runs even if the handler throws, so each
            // enter call has a matching exit.
            Callback.onClick_enter(view);
            try {
                onVerifyClick(view);
            } finally {
                Callback.onClick_exit();
            }
        });
        cancelButton.setOnClickListener(view -> {
            Callback.onClick_enter(view);
            try {
                onCancelClick(view);
            } finally {
                Callback.onClick_exit();
            }
        });
        helpButton.setOnClickListener(view -> {
            Callback.onClick_enter(view);
            try {
                onHelpClick(view);
            } finally {
                Callback.onClick_exit();
            }
        });
        // Only the key-up of Enter counts, so one press triggers verify once instead of once for
        // key-down and once for key-up.
        otpInput.setOnKeyListener((unusedView, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Canceled key events and invalid input fall through to return false, which leaves
                // the event to the default key handling.
                if (listener != null && !keyEvent.isCanceled() && isInputValid()) {
                    listener.onVerify();
                    return true;
                }
            }
            return false;
        });
    }

    public final void onHelpClick(View view) {
        if (listener != null) listener.onHelp();
    }

    public final void onVerifyClick(View view) {
        if (listener != null) listener.onVerify();
    }

    public final void onCancelClick(View view) {
        if (listener != null) listener.onCancel();
    }

    /**
     * Delegates to the input, whose rules come from the length and the regex validator set in
     * bind.
     */
    public final boolean isInputValid() {
        return otpInput.isValid();
    }

    /**
     * GONE hides the content and also takes it out of the layout, so the progress bar is shown on
     * its own.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(GONE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void setListener(OtpActionListener listener) {
        this.listener = listener;
    }

    public String getOtpInput() {
        return otpInput.getText().toString();
    }

    public interface OtpActionListener {

        void onCancel();
        void onHelp();
        void onVerify();

    }

    /**
     * Despite its name, this only toggles the help button; GONE removes it from the layout.
     */
    public void setIsResendLinkVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        helpButton.setVisibility(visibility);
    }

    public void setOtpInputText(String noToast) {
        otpInput.setText(noToast);
    }

    /**
     * Each text comes from the content key path ("otp", "passcode", item). A null stepLabels hides
     * the step indicator; otherwise the steps are shown with index 1 passed as the current step.
     */
    public void bind(ConfigManager2 contentManager, List stepLabels) {
        contentManager.getContent( "otp","passcode", "header").applyText(headerText);
        contentManager.getContent("otp","passcode", "codePlaceholder").applyHint(otpInput);
        contentManager.getContent("otp","passcode", "helpButton").applyLinkButton(helpButton);
        contentManager.getContent("otp","passcode", "cancelButton").applySecondaryButton(cancelButton);
        contentManager.getContent("otp","passcode", "continueButton").applyPrimaryButton(verifyButton);

        // The maximum number of characters is read from the business rules, not from the layout.
        otpInput.setInputLength(contentManager.getBusinessRules().getInt("validation", "otpPasscode", "maxCharacters"));

        // The error text comes from the content and the pattern from the business rules, so
        // validation can change without a code change.
        otpInput.createRegexValidator("", contentManager.getContent("otp", "passcode", "codeError").getText(), contentManager.getBusinessRules().getString("validation", "otpPasscode", "regex"));
        contentManager.getStyles().styleProgressBar(progressBar);
        contentManager.getStyles().styleContainer(this);

        if(stepLabels != null) {
            stepProgressGroup.setSteps(contentManager, stepLabels, 1);
            stepProgressGroup.setVisibility(VISIBLE);
        } else
            stepProgressGroup.setVisibility(GONE);
    }
}
