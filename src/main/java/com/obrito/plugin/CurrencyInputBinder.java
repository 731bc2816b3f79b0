package com.obrito.plugin;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.obrito.plugin.widget.edittext.SyfEditText;

public class CurrencyInputBinder {
    public InputComponent formField;
    public ToggleComponent validator;

    public CurrencyInputBinder(InputComponent formField, ToggleComponent validator) {
        this.formField = formField;
        this.validator = validator;
    }

    public void bind() {
        // bind the currency field to the validator
        formField.validator = validator;
        validator.addChild(formField);

        // reformat input as currency
        final SyfEditText editText = formField.getInputView();

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // clear validation state before formatting
                formField.setValue("");

                // clear input error
                editText.setError(null);

                // remove the change to prevent a change event cascade
                editText.removeTextWatcher(this);

                String currencyValue = s.toString();

                // Empty text or a bare "$" resets to "$0" with amount 0, so the field never stays
                // blank.
                if (currencyValue.equals("")
                        || currencyValue.equals("$")) {
                    editText.setText("$0");
                    formField.setAmount(0);
                } else {
                    // remove all non-numeric entries
                    String digits = currencyValue.replaceAll("[^\\d.]", "");
                    formField.setAmount(ViewAccessibility.parseIntOrNull(digits));

                    // Formats the raw text, not the stripped digits.
                    currencyValue = ViewAccessibility.formatDigitsAsCurrency(currencyValue);
                    editText.setText(currencyValue);
                }

                // ensure cursor stays at end for leading currency symbol
                editText.setSelection(editText.getText().length());

                // re-attach the listener
                editText.addTextWatcher(this);

                // notify bindings that value changed
                formField.notifyChanged();
            }
        };

        // set initial currency value
        editText.setText(ViewAccessibility.normalizeCurrency(formField.getRawValue()));

        // show any existing error
        final String error = formField.getError();

        if (!TextUtils.isEmpty(error)) {
            editText.setError(error);
        }

        // watch for further changes
        editText.addTextWatcher(tw);
    }
}
