/*
 * Shows the text of one TextView as asterisks until that view first gains focus.
 */
package com.obrito.plugin;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.TextView;

/**
 * masks password text with asterisks
 */
public class PasswordMaskTransformation implements TransformationMethod {
    public boolean masking = true;
    public final TextView textView;

    public PasswordMaskTransformation(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source == null) {
            return null;
        }
        int i = source.length();

        // Empty text and unmasked mode pass through unchanged; otherwise a five-char value such as
        // abcde shows as *****.
        if (i == 0 || !masking) {
            return source;
        }

        StringBuilder sb = new StringBuilder();

        for (int z = 0; z < i; ++z)
            sb.append('*');

        return sb.toString();
    }

    @Override
    public void onFocusChanged(View view, CharSequence s, boolean b, int i, Rect rect) {
        if (view != textView) return;

        // On the first focus gain while masking, the field is cleared and masking is turned off,
        // so new input shows as typed.
        if (b && masking) {
            textView.setText("");
            masking = false;
        }
    }
}
