package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A chip-style choice in a RadioGroup: a rounded pill, filled when checked.
 */
public class ToggleChip extends AppCompatRadioButton {
    public ToggleChip(Context context) {
        this(context, null);
    }

    public ToggleChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }

    public void applyLightColors(int checkedBackground, int checkedText, int uncheckedBackground, int uncheckedText) {
        applyColors(checkedBackground, checkedText, uncheckedBackground, uncheckedText);
    }

    public void applyDarkColors(int checkedBackground, int checkedText, int uncheckedBackground, int uncheckedText) {
        applyColors(checkedBackground, checkedText, uncheckedBackground, uncheckedText);
    }

    public void applyColors(int checkedBackground, int checkedText, int uncheckedBackground, int uncheckedText) {
        float radius = 16 * getResources().getDisplayMetrics().density;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, pill(checkedBackground, checkedBackground, radius));
        background.addState(new int[]{}, pill(uncheckedBackground, checkedBackground, radius));
        setBackground(background);
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checkedText, uncheckedText}));
    }

    private GradientDrawable pill(int fill, int stroke, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke((int) getResources().getDisplayMetrics().density, stroke);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
