/*
 * Wraps a Material TextInputEditText in a TextInputLayout and forwards text, text color and
 * transformation calls to that inner field. The constructor builds the field from the same
 * attributes, clears its hint, adds it as a child, enables the error and helper areas and pads
 * their labels. The helper text is kept so that clearing an error brings it back.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.WebViewHelper;
import com.obrito.plugin.R;

public class SyfEditText extends TextInputLayout {

    public final TextInputEditText inputField;

    public CharSequence helperText;

    public SyfEditText(Context context) {
        this(context, null);
    }

    public SyfEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyfEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inner field gets the same AttributeSet, so XML attributes reach both the layout and
        // the field.
        inputField = new TextInputEditText(context, attrs);
        inputField.setHint("");
        initViews();
    }

    public final void initViews() {
        inputField.setPadding(40, 40, 40, 40);
        addView(inputField);
        // Error and helper must be enabled first so the two findViewById lookups below can find
        // their text views.
        setErrorEnabled(true);
        setHelperTextEnabled(true);
        // 5 dp converted to pixels and cut to an int by the cast, used as top padding for both
        // labels.
        final int errorMessagePaddingTop = (int) WebViewHelper.dpToPx(5);
        TextView error = findViewById(R.id.textinput_error);
        error.setPadding(0, errorMessagePaddingTop, 0, 0);
        TextView helperText = findViewById(R.id.textinput_helper_text);
        helperText.setPadding(0, errorMessagePaddingTop, 0, 0);
    }

    public void setTextColor(int color) {
        inputField.setTextColor(color);
    }

    public void setTransformationMethod(TransformationMethod transformationMethod) {
        inputField.setTransformationMethod(transformationMethod);
    }

    public final void setText(CharSequence sequence) {
        inputField.setText(sequence);
    }

    public final void setText(final int resId) {
        inputField.setText(resId);
    }

    public Editable getText() {
        return inputField.getText();
    }

    @Override
    public void setError(CharSequence errorText) {
        // A null or empty error clears the error with an empty string and shows the helper text
        // last given to setHelperText again.
        if (TextUtils.isEmpty(errorText)) {
            super.setError("");
            super.setHelperText(helperText);
        } else {
            super.setError(errorText);
        }
    }

    @Override
    public void setHelperText(CharSequence helperText) {
        // Stored so that setError can restore it after an error is cleared.
        this.helperText = helperText;
        super.setHelperText(helperText);
    }
}
