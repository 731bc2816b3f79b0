/*
 * Checks the text of a SyfEditText against a compiled regex, another field's text, or both, and
 * shows the result on that field as helper or error text. The constructor hooks a listener into
 * the field's ValidatedEditText. Losing focus, an IME action or the back key then calls
 * showValidation, while gaining focus or typing puts the helper text back. isValid computes the
 * result from the flags and linked fields. showValidation displays it, may re-check a linked
 * target field, and passes errors to an ErrorListener. The chained setters take effect on the next
 * check.
 */
package com.obrito.plugin.widget.edittext;

import com.obrito.plugin.utility.SypiLog;

import java.util.Locale;
import java.util.regex.Pattern;

public class EditTextValidator {

    public SyfEditText owner;
    public String emptyMessage;
    public String errorMessage;
    public String helperMessage;
    public Pattern pattern;
    public ErrorListener errorListener;
    public boolean ignoreSpaces;
    /**
     * Another field whose validation is shown again each time this one passes, so its result
     * follows changes made here.
     */
    public SyfEditText target;
    /**
     * Field whose text this input must equal; with no pattern it is the whole check, with a
     * pattern it is an extra condition.
     */
    public SyfEditText matchField;
    public boolean ignoreCase;
    public boolean digitsOnly;

    public EditTextValidator(SyfEditText owner) {
        this(owner, false, null, null, null);
    }

    public EditTextValidator(SyfEditText owner, String helperMsg, String errorMsg, String matchPattern) {
        this(owner, false, helperMsg, errorMsg, matchPattern);
    }

    public EditTextValidator(SyfEditText owner, boolean ignoreSpaces, String helperMsg, String errorMsg, String matchPattern) {
        this(owner, ignoreSpaces, helperMsg, errorMsg, matchPattern, null);
    }

    public EditTextValidator(SyfEditText owner, boolean ignoreSpaces, String helperMsg, String errorMsg, String pattern, String emptyMsg) {
        // Rejected up front because the listener below and the target re-check in showValidation
        // both cast the inner EditText to ValidatedEditText.
        if (!(owner.getEditText() instanceof ValidatedEditText)) {
            String message = String.format("Must use %s for validation", ValidatedEditText.class.getSimpleName());
            throw new IllegalStateException(message);
        }
        this.owner = owner;
        this.helperMessage = helperMsg;
        this.errorMessage = errorMsg;
        this.emptyMessage = emptyMsg;
        this.ignoreSpaces = ignoreSpaces;
        // If compiling throws, as it does for the null pattern string the shorter constructors
        // pass, the failure is only logged and pattern stays null, so isValid then depends on
        // matchField alone.
        try {
            this.pattern = Pattern.compile(pattern);
        }
        catch (Exception e) {
            SypiLog.e(EditTextValidator.class.getSimpleName(), "Invalid regex");
        }

        // Shows the helper text at once so the field starts out in the non-error state.
        owner.setHelperText(helperMsg);
        ((ValidatedEditText) owner.getEditText()).setValidationListener(new ValidatedEditText.ValidationListener() {
            @Override
            public void onFocusGained() {
                owner.setHelperText(helperMsg);
            }

            @Override
            public void onValidate() {
                showValidation();
            }
        });
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public boolean isValid() {
        // With nothing to compare against, the field never passes.
        if (pattern == null && matchField == null) {
            return false;
        }

        // The input is normalised in a fixed order: lowercase, strip non-digits, strip spaces;
        // with digitsOnly, "(555) 123-4567" becomes "5551234567" before matching.
        String input = owner.getTextAsString();
        if (ignoreCase) {
            input = input.toLowerCase(Locale.ROOT);
        }
        if (digitsOnly) {
            input = input.replaceAll("\\D+", "");
        }
        if (ignoreSpaces) {
            input = input.replaceAll(" ", "");
        }

        // Match-only mode: empty input fails even if the other field is also empty; otherwise the
        // other field's raw text, lowercased under ignoreCase, must equal the normalised input, so
        // "aBC" matches a typed "Abc" only with ignoreCase.
        if (pattern == null && matchField != null) {
            if (input.isEmpty()) {
                return false;
            }
            return ignoreCase ?
                    matchField.getTextAsString().toLowerCase(Locale.ROOT).equals(input) :
                    matchField.getTextAsString().equals(input);
        }

        // With a match field, empty input fails before the pattern is tried, even when the pattern
        // would accept an empty string.
        if (matchField != null && input.equals("")) {
            return false;
        }

        boolean matches = pattern.matcher(input).matches();
        // A failed pattern ends the check; a passing one still needs the match field's text to
        // agree.
        if (this.matchField == null || !matches) {
            return matches;
        }

        return ignoreCase ?
                matchField.getTextAsString().toLowerCase(Locale.ROOT).equals(input) :
                matchField.getTextAsString().equals(input);
    }

    /** Shows the helper or error text and returns whether the input is valid. */
    public boolean validate() {
        // Shows first, then returns a fresh isValid result, so the check runs twice on the same
        // text.
        showValidation();
        return isValid();
    }

    public void showValidation() {
        boolean valid = isValid();

        // Only a passing result spreads to the target, and only when the target has a validator
        // and has had non-empty input at a validation point, so a field the user has not touched
        // is not flagged early.
        if (target != null) {
            EditTextValidator targetValidator = target.getValidator();
            if (targetValidator != null && valid) {
                ValidatedEditText targetEditText = (ValidatedEditText) target.getEditText();
                if (targetEditText.hasInput()) {
                    target.getValidator().showValidation();
                }
            }
        }

        // An empty field with an emptyMessage always shows that message and notifies the listener,
        // even when the pattern accepts empty text; this tests the raw text, not the normalised
        // input.
        if (owner.getTextAsString().isEmpty()) {
            if (emptyMessage != null) {
                owner.setError(emptyMessage);
                notifyError(emptyMessage);
                return;
            }
        }

        if (valid) {
            owner.setHelperText(getHelperMessage());
        }
        else {
            owner.setError(getErrorMessage());
            notifyError(getErrorMessage());
        }
    }

    public String getHelperMessage() {
        return helperMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public EditTextValidator setTarget(SyfEditText target) {
        this.target = target;
        return this;
    }

    public EditTextValidator setMatchField(SyfEditText matchField) {
        this.matchField = matchField;
        return this;
    }

    public EditTextValidator setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        return this;
    }

    public EditTextValidator setDigitsOnly(boolean digitsOnly) {
        this.digitsOnly = digitsOnly;
        return this;
    }

    /**
     * Called after each error that showValidation displays, with the same text that was set on the
     * field.
     */
    public final void notifyError(String error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public interface ErrorListener {
        void onError(String error);
    }

    /** A check of the field's text beyond the pattern, with its own message. */
    public interface Rule {
        boolean isValid(CharSequence value);

        String getErrorMessage();
    }
}
