/*
 * A LinearLayout that keeps a checked flag, flips it on each click, mirrors it into the activated
 * state and adds state_checked to its drawable state while checked.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout
        extends LinearLayout
        implements Checkable {

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {

        // Repeated values return early, so setActivated runs only on a real change.
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        // setActivated refreshes the drawable state, which is how onCreateDrawableState picks up
        // the new checked value.
        setActivated(checked);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for the merged checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    public boolean checked = false;
}
