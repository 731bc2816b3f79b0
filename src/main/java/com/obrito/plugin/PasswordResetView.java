/*
 * Builds a two-field password reset form that checks the new password and its re-entry before
 * handing control to a NewPasswordPresenter. The constructor inflates the layout and finds the
 * views, so bindContent can only run after it; bindContent then fills texts and validators from
 * config. Continue and the Enter key on the re-entry field both show validation and call
 * onSaveClicked only when both fields are valid; cancel calls onCancel.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.EditTextValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

public class PasswordResetView extends ConstraintLayout {

    /**
     * Stays null until setCallback; while null, continue, cancel and Enter do nothing.
     */
    public NewPasswordPresenter callback;

    public SyfEditText passwordInput;
    public SyfEditText reenterPasswordInput;

    public TextView header;
    public TextView headerLabel;
    public StepProgressGroup stepProgress;

    public AppCompatButton cancelButton;
    public AppCompatButton continueButton;

    public final View.OnClickListener cancelClickListener = v -> onCancelClicked(v);

    public final View.OnClickListener continueClickListener = v -> onContinueClicked(v);

    public final OnKeyListener keyListener = (view, i, keyEvent) -> {
        // Only a released, uncanceled Enter key acts; true is returned, consuming the key, only
        // when the form was valid and saved, so other keys and the key-down event keep their
        // default handling.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP
                && i == KeyEvent.KEYCODE_ENTER
                && callback != null
                && !keyEvent.isCanceled()) {
            validateInputs();
            if (isFormValid()) {
                callback.onSaveClicked();
                return true;
            }
        }
        return false;
    };


    public PasswordResetView(Context context) {
        super(context);
        initViews();
    }

    public void bindContent(ConfigManager2 cm, List<String> dinPlaceholders, String page) {
        stepProgress.setup(cm, dinPlaceholders, 2);

        cm.getContent(page, "updatePassword", "title")
                .applyText(header);

        cm.getContent(page, "updatePassword", "subTitle")
                .applyText(headerLabel);

        cm.getContent(page, "updatePassword", "passwordPlaceholder")
                .applyHint(passwordInput);

        cm.getContent(page, "updatePassword", "passwordReenterPlaceholder")
                .applyHint(reenterPasswordInput);

        cm.getContent(page, "updatePassword", "continueButton")
                .applyPrimaryButton(continueButton);

        cm.getContent(page, "updatePassword", "cancelButton")
                .applySecondaryButton(cancelButton);

        // The password must match the regex under validation, password, regex in business rules,
        // and its validator is linked to the re-entry field through setTarget.
        passwordInput.createRegexValidator(" ",
                        cm.getContent(page, "updatePassword", "passwordError").getText(),
                        cm.getBusinessRules().getString("validation", "password", "regex"))
                .setTarget(reenterPasswordInput);

        // The re-entry field is checked against passwordInput as its match field, with its own
        // error text.
        EditTextValidator reenterValidator = reenterPasswordInput.createValidator();
        reenterValidator.setErrorMessage(cm.getContent(page, "updatePassword", "passwordReenterError").getText());
        reenterValidator.setMatchField(passwordInput);

        cancelButton.setOnClickListener(cancelClickListener);
        continueButton.setOnClickListener(continueClickListener);

        reenterPasswordInput.setOnKeyListener(keyListener);
        // Both fields share one length limit from business rules.
        int maxCharacters = cm.getBusinessRules().getInt("validation", "password", "maxCharacters");
        passwordInput.setInputLength(maxCharacters);
        reenterPasswordInput.setInputLength(maxCharacters);
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view lets the findViewById calls below find the inflated children.
        inflater.inflate(R.layout.sypi_password_reset, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        stepProgress = findViewById(R.id.stepProgressGroup);

        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);

        passwordInput = findViewById(R.id.passwordInputLayout);
        reenterPasswordInput = findViewById(R.id.reenterPasswordInputLayout);

        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);
    }

    public final void validateInputs() {
        // Both fields show their state before isFormValid is checked, so errors appear even when
        // saving is blocked.
        passwordInput.getValidator().showValidation();
        reenterPasswordInput.getValidator().showValidation();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public final void onContinueClicked(View v) {
        validateInputs();
        if (callback != null && isFormValid()) {
            callback.onSaveClicked();
        }
    }

    public void setCallback(NewPasswordPresenter callback) {
        this.callback = callback;
    }

    public final void onCancelClicked(View v) {
        if (null != callback) {
            callback.onCancel();
        }
    }

    public boolean isFormValid() {
        // The && short-circuits, so the re-entry field is not checked when the password is
        // invalid.
        return passwordInput.isValid() && reenterPasswordInput.isValid();
    }
}
