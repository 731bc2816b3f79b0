package com.obrito.plugin.widget.edittext;

/**
 * Validates a field against a regular expression, with helper and error messages.
 */
public class RegexValidator extends EditTextValidator {
    public RegexValidator(SyfEditText owner, String helperMsg, String errorMsg, String pattern) {
        super(owner, helperMsg, errorMsg, pattern);
    }

    /** Changes here re-check the other field, which must match this one. */
    public RegexValidator matchWith(SyfEditText other) {
        setTarget(other);
        return this;
    }

    /** This field must hold the same text as the other one. */
    public RegexValidator confirmWith(SyfEditText other) {
        setMatchField(other);
        return this;
    }
}
