package com.obrito.plugin.widget.edittext;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates a field by its pattern and then by rules, each with its own message; callbacks run
 * when the field becomes valid.
 */
public class MessageValidator extends EditTextValidator {
    public final List<Rule> rules = new ArrayList<>();
    public final List<Runnable> validCallbacks = new ArrayList<>();
    public Rule failedRule;

    public MessageValidator(SyfEditText owner, String errorText, String pattern) {
        super(owner, false, null, errorText, pattern);
    }

    public MessageValidator addRule(Rule rule) {
        rules.add(rule);
        return this;
    }

    public MessageValidator addValidCallback(Runnable callback) {
        validCallbacks.add(callback);
        return this;
    }

    @Override
    public boolean isValid() {
        failedRule = null;
        if (!super.isValid()) {
            return false;
        }
        for (Rule rule : rules) {
            if (!rule.isValid(owner.getTextAsString())) {
                failedRule = rule;
                return false;
            }
        }
        return true;
    }

    @Override
    public void showValidation() {
        super.showValidation();
        if (failedRule == null && isValid()) {
            for (Runnable callback : validCallbacks) {
                callback.run();
            }
        }
    }

    @Override
    public String getErrorMessage() {
        return failedRule != null ? failedRule.getErrorMessage() : super.getErrorMessage();
    }
}
