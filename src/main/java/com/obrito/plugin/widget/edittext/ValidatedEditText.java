/*
 * Extends the material TextInputEditText so that finishing an edit (losing focus, an IME done or
 * go action, or the back key before the IME) calls ValidationListener.onValidate, while gaining
 * focus or typing calls onFocusGained. The restoring and skipFocusChange flags keep a state
 * restore from firing these callbacks for the restored text and for the first focus change after
 * it.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.textfield.TextInputEditText;

public class ValidatedEditText extends TextInputEditText {

    /**
     * Set once validation runs with non-empty text and never reset here; EditTextValidator uses it
     * to re-check a target field only after the user has entered something.
     */
    public boolean hasInput;
    public ValidationListener validationListener;
    public boolean restoring;
    public boolean skipFocusChange;

    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasInput() {
        return hasInput;
    }

    public final void notifyValidationListener() {
        // With no listener set, hasInput is not updated either.
        if (this.validationListener == null) { return; }
        if (!TextUtils.isEmpty(getText())) {
            hasInput = true;
        }
        this.validationListener.onValidate();
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Only these actions validate here; every action still reaches the superclass afterwards.
        switch (actionCode) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_NULL:
                notifyValidationListener();
                break;
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The first focus change after a state restore is ignored
        if (skipFocusChange) {
            skipFocusChange = false;
            return;
        }
        if (!focused) {
            notifyValidationListener();
        }
        else if (this.validationListener != null) {
            this.validationListener.onFocusGained();
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Text set during a restore triggers neither the listener nor the superclass handling.
        if (restoring) {
            return;
        }
        // Each edit goes through onFocusGained, which with EditTextValidator's listener shows the
        // helper text again and clears a displayed error while typing.
        if (this.validationListener != null) {
            this.validationListener.onFocusGained();
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyValidationListener();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        restoring = true;
        super.onRestoreInstanceState(state);
        // Raised only after the superclass restore returns, so the next focus change after the
        // restore is the one skipped.
        skipFocusChange = true;
        restoring = false;
    }

    public void setValidationListener(ValidationListener listener) {
        this.validationListener = listener;
    }

    public void setOnStateRestoreListener(StateRestoreListener listener) {
        // The listener is not used
    }

    public interface ValidationListener {
        void onValidate();
        default void onFocusGained() {
        }
    }

    public interface StateRestoreListener {
    }
}
