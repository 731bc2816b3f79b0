package com.obrito.plugin.widget.edittext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a date field: the text must match the pattern and be a real MM/dd/yyyy date that is not
 * in the future (unless allowed).
 */
public class DateFieldValidator extends EditTextValidator {

    public DateFieldValidator(SyfEditText owner, String helperMsg, String errorMsg, String pattern) {
        super(owner, helperMsg, errorMsg, pattern);
    }

    /** allowFuture lets a date after today pass too. */
    public DateFieldValidator(SyfEditText owner, String helperMsg, String errorMsg, String pattern, boolean allowFuture) {
        this(owner, helperMsg, errorMsg, pattern);
        this.allowFuture = allowFuture;
    }

    private boolean allowFuture;

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(owner.getTextAsString());
            return date != null && (allowFuture || !date.after(new Date()));
        } catch (ParseException e) {
            return false;
        }
    }
}
