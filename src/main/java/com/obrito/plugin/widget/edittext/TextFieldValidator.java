package com.obrito.plugin.widget.edittext;

/**
 * A validator whose pattern and messages are set after it is made; subclasses add checks.
 */
public class TextFieldValidator extends EditTextValidator {
    public TextFieldValidator(SyfEditText owner) {
        super(owner);
    }
}
