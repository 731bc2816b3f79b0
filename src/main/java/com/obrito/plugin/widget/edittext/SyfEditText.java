/*
 * Wraps a material TextInputLayout around a ValidatedEditText, forwards common EditText calls to
 * that inner field, and holds the EditTextValidator that checks it. Each create*Validator method
 * builds a validator for this field and stores it, so validate and isValid use the latest one.
 * setError and setHelperText remember the last helper text and keep an errorShown flag.
 * onSaveInstanceState uses that flag to save only an error that is on screen.
 * onRestoreInstanceState reads the same bundle keys back to restore the inner field's id, error
 * and focus.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.ContentItem;
import com.obrito.plugin.R;

public class SyfEditText extends TextInputLayout {

    /**
     * Latest validator created or set; when null, validate passes and isValid fails.
     */
    public EditTextValidator validator;
    /**
     * True once a non-empty error has been set through setError; only setHelperText clears it.
     */
    public boolean errorShown;
    /**
     * Last helper text, put back when an empty error clears the error state.
     */
    public CharSequence helperText;
    public CharSequence errorText;

    public SyfEditText(Context context) {
        this(context, null, 0);
    }

    public SyfEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyfEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        setSaveEnabled(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SyfEditText);
        int id = typedArray.getResourceId(R.styleable.SyfEditText_sypi_textID, 0);
        // When true the layout adds no child, so an EditText must be supplied some other way
        // before any method that calls getEditText, and creating a validator throws unless that
        // child is a ValidatedEditText.
        boolean handleInitialConfig = typedArray.getBoolean(R.styleable.SyfEditText_sypi_willProvideEditText, false);

        if (!handleInitialConfig) {
            final EditText text = new ValidatedEditText(getContext(), attrs);
            // Uses the sypi_textID resource id when one is given, otherwise a generated one, so
            // the inner field always has a non-zero id to save and restore.
            text.setId(id == 0 ? ViewCompat.generateViewId() : id);
            addView(text);
        }
        typedArray.recycle();
    }

    public final void setText(int resId) {
        EditText editText = getEditText();
        editText.setText(resId);
    }

    /**
     * Passes when no validator is set; on failure it requests focus for this layout before showing
     * the error.
     */
    public boolean validate() {
        if (validator != null) {
            if (!validator.isValid()) {
                requestFocus();
                validator.showValidation();
                return false;
            }
        }
        return true;
    }

    public Editable getText() {
        return getEditText().getText();
    }

    public String getTextAsString() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void addTextWatcher(TextWatcher watcher) {
        getEditText().addTextChangedListener(watcher);
    }

    public void removeTextWatcher(TextWatcher watcher) {
        getEditText().removeTextChangedListener(watcher);
    }

    public void setSelection(int selectionIndex) {
        getEditText().setSelection(selectionIndex);
    }

    public final void setText(CharSequence text) {
        getEditText().setText(text);
    }

    public void setValidator(EditTextValidator validator) {
        this.validator = validator;
    }

    /**
     * Stores the new validator as well as returning it; it has no pattern or match field, so it
     * fails until one is given through setPattern or setMatchField.
     */
    public EditTextValidator createValidator() {
        return validator = new EditTextValidator(this);
    }

    /**
     * Same as createRegexValidator with no helper text.
     */
    public EditTextValidator createValidator(String errorMsg, String matchPattern) {
        return createRegexValidator(null, errorMsg, matchPattern);
    }

    public RegexValidator createRegexValidator(String helperMsg, String errorMsg, String matchPattern) {
        RegexValidator regexValidator = new RegexValidator(this, helperMsg, errorMsg, matchPattern);
        validator = regexValidator;
        return regexValidator;
    }

    public EditTextValidator createFlaggedValidator(boolean ignoreSpaces, String helperMsg, String errorMsg, String matchPattern) {
        return validator = new EditTextValidator(this, ignoreSpaces, helperMsg, errorMsg, matchPattern);
    }

    /**
     * Looks up the error text by the item's error key and the regex by its validation key in the
     * config, then builds a regex validator with empty helper text.
     */
    public EditTextValidator createResourceValidator(ConfigManager2 config, ContentItem labelBinding) {
        String errorKey = labelBinding.getErrorKey();
        String constant = config.getConstant(errorKey);
        String validationRegex = config.getValidationRegex(labelBinding.getValidationKey());
        return createRegexValidator("", constant, validationRegex);
    }

    public MessageValidator createValidatorWithMessages(String errorText, String emptyText) {
        MessageValidator messageCreator = new MessageValidator(this, errorText, emptyText);
        validator = messageCreator;
        return messageCreator;
    }

    public boolean isValid() {
        if (validator == null) { return false; }
        return validator.isValid();
    }

    public EditTextValidator getValidator() {
        return validator;
    }

    public void setTransformationMethod(TransformationMethod transformationMethod) {
        getEditText().setTransformationMethod(transformationMethod);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        getEditText().setOnFocusChangeListener(listener);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Bundles come from onSaveInstanceState below; any other state goes straight to the
        // superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("saved_instance");
            super.onRestoreInstanceState(superState);

            EditText text = getEditText();
            if (text == null) { return; }
            // Zero was saved when there was no inner field, so the current id is kept.
            int id = bundle.getInt("SavedStateEtId");
            if (id != 0) {
                text.setId(id);
            }
            final String error = bundle.getString("SAVE_ERROR");
            if (!TextUtils.isEmpty(error)) {
                setError(error);
            }
            final boolean focus = bundle.getBoolean("SAVE_FOCUSED");
            if (focus) {
                // Focus is handed to UiThreadUtil.postToQueue instead of being requested directly
                // during the restore.
                UiThreadUtil.postToQueue(text::requestFocus);
            }
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so it can be unpacked first on restore,
        // ahead of the extra keys.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());

        EditText text = getEditText();
        if (text == null) {
            bundle.putInt("SavedStateEtId", 0);
            bundle.putBoolean("SAVE_FOCUSED", false);
            bundle.putString("SAVE_ERROR", "");
            return bundle;
        }

        bundle.putInt("SavedStateEtId", text.getId());
        bundle.putBoolean("SAVE_FOCUSED", text.isFocused());

        CharSequence error = getError();
        // The error is saved only while errorShown is true; otherwise an empty string is saved,
        // which restore treats as no error.
        bundle.putString("SAVE_ERROR", (errorShown && error != null ? error : "").toString());
        return bundle;
    }

    @Override
    public void setError(CharSequence error) {
        this.errorText = error;
        // An empty error clears the error and puts the remembered helper text back; errorShown is
        // left unchanged.
        if (TextUtils.isEmpty(error)) {
            super.setError("");
            super.setHelperText(this.helperText);
        }
        else {
            super.setError(error);
            errorShown = true;
        }
    }

    @Override
    public void setHelperText(CharSequence helperText) {
        // Stored before the check below, so an empty helper text makes setError apply this same
        // empty text again.
        this.helperText = helperText;
        if (TextUtils.isEmpty(helperText)) {
            setError("");
        }
        super.setHelperText(helperText);
        errorShown = false;
    }

    /**
     * Negative lengths are ignored; each call appends another LengthFilter after the existing
     * filters, so when there are several the smallest limit holds.
     */
    public void setInputLength(int length) {
        if (length < 0) { return; }
        InputFilter[] oldFilters = getEditText().getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(length);
        getEditText().setFilters(newFilters);
    }

    public void setTextColor(int color) {
        getEditText().setTextColor(color);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        getEditText().setOnKeyListener(listener);
    }

    /**
     * Does nothing when the inner field is not a ValidatedEditText.
     */
    public void setValidationListener(ValidatedEditText.ValidationListener listener) {
        EditText editText = getEditText();
        if (editText instanceof ValidatedEditText) {
            ((ValidatedEditText) editText).setValidationListener(listener);
        }
    }
}
