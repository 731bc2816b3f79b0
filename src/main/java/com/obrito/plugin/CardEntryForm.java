/*
 * An eligibility form for card entry that keeps its continue button disabled until the form
 * validates. bind disables the button, then attaches one shared watcher to the primary input and
 * to either the date-of-birth input or the ZIP input. After each edit the watcher re-runs isValid
 * to set the button's state. Card-number inputs also get a formatter sized by the style's maximum
 * length.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.obrito.plugin.widget.edittext.SyfEditCardNumber;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

public class CardEntryForm extends EligibilityView {

    public final TextWatcher validationWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            CardEntryForm.this.continueButton.setEnabled(CardEntryForm.this.isValid());
        }
    };

    public CardEntryForm(Context context) {
        super(context);
    }

    @Override
    public void bind(ConfigManager2 contents, EligibilityStyle style, List inputs) {
        super.bind(contents, style, inputs);

        continueButton.setEnabled(false);

        primaryInput.addTextWatcher(validationWatcher);
        // Only the input selected by dobMode gets the watcher, so edits to the other input never
        // re-run validation through it.
        if (dobMode) dobInput.addTextWatcher(validationWatcher);
        else zipInput.addTextWatcher(validationWatcher);
    }

    @Override
    public void applyInputStyle(SyfEditText input, EligibilityStyle style) {
        if (input instanceof SyfEditCardNumber) {
            SyfEditCardNumber editCardNumber = (SyfEditCardNumber) input;
            editCardNumber.setCardNumberFormatter(new CardNumberFormatter(style.getMaxLength()));
        }

        input.createRegexValidator(style.getErrorText(), style.getPlaceholder(), style.getPattern());
    }
}
