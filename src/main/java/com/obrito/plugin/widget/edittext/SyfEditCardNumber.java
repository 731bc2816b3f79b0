/*
 * A SyfEditText for card numbers: once a CardNumberFormatter is set, its text for validation comes
 * from the formatter's digits and length limits are left to the formatter.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.obrito.plugin.CardNumberFormatter;

public class SyfEditCardNumber extends SyfEditText {

    public CardNumberFormatter formatter;

    public SyfEditCardNumber(Context context) {
        this(context, null);
    }

    @Override
    public String getTextAsString() {
        // Validators read the text through this method, so with a formatter set they see
        // formatter.getDigits() instead of the displayed text.
        return formatter == null ? super.getTextAsString() : formatter.getDigits();
    }

    public SyfEditCardNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyfEditCardNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCardNumberFormatter(CardNumberFormatter formatter) {
        this.formatter = formatter;
        formatter.attachLayout(this);
    }

    @Override
    public void setInputLength(int length) {
        // Length filters are skipped while a formatter is attached, so only calls made before
        // setCardNumberFormatter add one.
        if (formatter == null) {
            super.setInputLength(length);
        }
    }
}
