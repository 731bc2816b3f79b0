/*
 * Makes a Material text input layout take the hint of its child EditText as its own hint, and
 * turns on error and helper text views with a small top padding. addView records the EditText's
 * hint as the child is attached. onDraw later moves the hint across once, guarded by hintApplied.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.x;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.R;

public class WorkaroundTextInputLayout extends TextInputLayout {

    public boolean hintApplied;
    public CharSequence savedHint;
    public TextView errorView;
    public TextView helperTextView;

    public WorkaroundTextInputLayout(Context context) {
        this(context, null);
    }

    public WorkaroundTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Error text is enabled before the lookup so that findViewById can return its view. The
        // padding is in pixels, 4 on top only.
        setErrorEnabled(true);
        errorView = findViewById(R.id.textinput_error);
        errorView.setPadding(0,4,0,0);
        setHelperTextEnabled(true);
        helperTextView = findViewById(R.id.textinput_helper_text);
        helperTextView.setPadding(0,4,0,0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            savedHint = ((EditText) child).getHint();
        }
        super.addView(child, index, params);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the hint from the EditText to this layout once, on the first draw
        if (!hintApplied && x.W(this)) {
            setHint(null);
            EditText editText = getEditText();
            CharSequence actualHint = editText.getHint();
            // A null or empty hint on the EditText keeps the value captured in addView, so
            // setHint(savedHint) below still shows it.
            if (actualHint != null && actualHint.length() > 0) {
                savedHint = actualHint;
                editText.setHint(null);
            }
            setHint(savedHint);
            // Set only after the hint is reapplied, so later draws skip this block.
            hintApplied = true;
        }
    }
}
