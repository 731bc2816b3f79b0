/*
 * Verification screen with one validated text field, a step indicator and cancel and continue
 * buttons. setContent pulls texts, a maximum length and a regex from ConfigManager2, builds the
 * field's validator and caches the error and cancel-alert messages. The enter key and the continue
 * button both lead to VerifyListener.onContinue, but only the button calls onValidate first and
 * shows the cached error when the input fails. All listener calls are skipped while no listener is
 * set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

/**
 * Verification screen with a single validated input field
 */
public class ScreenView extends ConstraintLayout {
    public VerifyListener listener = null;
    public StepProgressGroup stepProgress;
    public SyfEditText dataInput;
    public TextView header;
    public TextView headerLabel;
    public AppCompatButton cancelButton;
    public AppCompatButton continueButton;
    public String errorMessage;
    public String cancelAlertMessage;

    public ScreenView(Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_cvv_ssn_verify, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stepProgress = findViewById(R.id.stepProgressGroup);
        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        dataInput = findViewById(R.id.dataInputLayout);
        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);
        bindListeners();
        dataInput.getEditText().setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
    }

    public final void bindListeners() {
        // Reacts only when an uncanceled enter key is released. Returning true consumes the event,
        // while invalid input or a missing listener returns false so the event reaches other
        // handlers.
        dataInput.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP &&
                    keyCode == KeyEvent.KEYCODE_ENTER && !event.isCanceled()) {
                if (null != listener && dataInput.isValid()) {
                    listener.onContinue();
                    return true;
                }
            }
            return false;
        });
        cancelButton.setOnClickListener(v -> {
            onCancelClick(v);
        });
        continueButton.setOnClickListener(v -> {
            onContinueClick(v);
        });
    }

    public SyfEditText getDataInputLayout() {
        return dataInput;
    }

    public String getInput() {
        return dataInput.getText().toString();
    }

    public final void onContinueClick(View view) {
        if (null == listener) {
            return;
        }
        // onValidate runs before the check, and errorMessage stays null until setContent has run.
        listener.onValidate();
        if (!dataInput.isValid()) {
            dataInput.setError(errorMessage);
            return;
        }
        listener.onContinue();
    }

    public final void onCancelClick(View view) {
        if (null != listener) {
            // Cancel reports the alert message first and then the dismissal.
            listener.onCancel(cancelAlertMessage);
            listener.onDismiss();
        }
    }

    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void setContent(ConfigManager2 c, String screen, boolean useFirstKeys, List<String> steps) {
        stepProgress.setSteps(c, steps, 1);
        String section = useFirstKeys ? "" : "";
        String validationKey = useFirstKeys ? "" : "";
        c.getContent("verification", "title").applyTo(header);
        c.getContent("verification", "headerGeneric").applyTo(headerLabel);
        // The placeholder, description and error keys are built by appending a suffix to section,
        // so all three read from the same content group; validationKey picks the settings group
        // for the maximum length and the regex.
        c.getContent("verification", section, section + "Placeholder").applyToInput(dataInput);
        c.getContent("verification", "cancelButton").applyToSecondaryButton(cancelButton);
        c.getContent("verification", "continueButton").applyToPrimaryButton(continueButton);
        int maxLen = c.getSettings().getInt("validation", validationKey, "maxCharacters");
        dataInput.setInputLength(maxLen);
        dataInput.setEndIconTintList(ColorStateList.valueOf(c.getStyle().getIconTintColor()));
        dataInput.createRegexValidator(
                c.getContent("verification", section, section + "Description").getValue(),
                c.getContent("verification", section, section + "Error").getValue(),
                c.getSettings().getString("validation", validationKey, "regex")
        );
        // Continue stays enabled whatever the input, because validity is checked on click instead.
        continueButton.setEnabled(true);
        // Cached here for onContinueClick, which sets it on the field when validation fails.
        errorMessage = c.getContent("verification", section, section + "Error").getValue();
        // Unlike the other texts, this one is looked up under the caller's screen key.
        cancelAlertMessage = c.getContent(screen, "verification", "cancelAlertMessage").getValue();
    }

    public void setProgressVisible(boolean visible) {
        stepProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface VerifyListener {
        void onValidate();

        void onContinue();

        void onCancel(String message);

        void onDismiss();
    }
}
