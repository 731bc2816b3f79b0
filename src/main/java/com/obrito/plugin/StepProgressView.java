/*
 * Draws a three-step progress indicator. Each StepItem pairs a label, an icon and the connector
 * line before it with a StepState, and the state supplies the colour and alpha. The state colours
 * are static, so setColors changes them for every instance. The required call order is: construct
 * (which inflates the views), then setColors, then initSteps, then setLabels and setStep. setStep
 * marks the steps before the given one complete and the given one active.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.widget.StepProgressGroup;

import java.util.List;

public class StepProgressView extends View {

    /**
     * INACTIVE uses alpha 0.6 and the inactive colour; ACTIVE and COMPLETE are fully opaque, and
     * COMPLETE shares the active colour through setColors.
     */
    public static enum StepState {
        INACTIVE {
            @Override
            public int getColor() {
                return inactiveColor;
            }

            @Override
            public float getAlpha() {
                return 0.6f;
            }
        },
        ACTIVE {
            @Override
            public int getColor() {
                return activeColor;
            }

            @Override
            public float getAlpha() {
                return 1.0f;
            }
        },
        COMPLETE {
            @Override
            public int getColor() {
                return completeColor;
            }

            @Override
            public float getAlpha() {
                return 1.0f;
            }
        };

        /**
         * These are shared by all instances and are 0 until setColors is called.
         */
        public static int completeColor;
        public static int activeColor;
        public static int inactiveColor;

        public abstract int getColor();

        public abstract float getAlpha();

        public static StepState[] getAll() {
            return new StepState[] {
                INACTIVE,
                ACTIVE,
                COMPLETE
            };
        }
    }

    public class StepItem {
        public StepState state;
        public TextView label;
        public ImageView icon;
        /**
         * The connector before this step; it is null for step one, which has none.
         */
        public View line;

        public StepItem(StepState state, TextView label, ImageView icon, View line) {
            this.state = state;
            this.label = label;
            this.icon = icon;
            this.line = line;
            applyStyle();
        }

        /**
         * Styles only the label and line; icons are changed separately through setIcon.
         */
        public final void applyStyle() {
            label.setTextColor(state.getColor());
            label.setAlpha(state.getAlpha());

            if (line != null) {
                line.setBackgroundColor(state.getColor());
                line.setAlpha(state.getAlpha());
            }
        }

        public void setState(StepState state) {
            this.state = state;
            applyStyle();
        }

        public void setIcon(Drawable icon) {
            this.icon.setImageDrawable(icon);
        }
    }

    public StepItem stepOne;
    public StepItem stepTwo;
    public StepItem stepThree;

    public TextView stepOneLabel;
    public TextView stepTwoLabel;
    public TextView stepThreeLabel;

    public ImageView stepOneIcon;
    public ImageView stepTwoIcon;
    public ImageView stepThreeIcon;

    public View progressLineOne;
    public View progressLineTwo;

    public int activeColor;
    public int inactiveColor;

    public Drawable inactiveIcon;
    public Drawable activeIcon;
    public Drawable completeIcon;

    public StepProgressGroup parentGroup;

    public StepProgressView(Context context, StepProgressGroup parent) {
        super(context);

        this.parentGroup = parent;

        initViews();
    }

    public final void initViews() {
        // With a root and attachToRoot true, inflate returns parentGroup, so the lookups below
        // search the whole parent group.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.sypi_step_progress_view, this.parentGroup, true);

        stepOneLabel = contentView.findViewById(R.id.tv_step_one_label);
        stepTwoLabel = contentView.findViewById(R.id.tv_step_two_label);
        stepThreeLabel = contentView.findViewById(R.id.tv_step_three_label);

        stepOneIcon = contentView.findViewById(R.id.iv_step_one);
        stepTwoIcon = contentView.findViewById(R.id.iv_step_two);
        stepThreeIcon = contentView.findViewById(R.id.iv_step_three);

        progressLineOne = contentView.findViewById(R.id.progress_line_one);
        progressLineTwo = contentView.findViewById(R.id.progress_line_two);

        inactiveIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_inactive, null);
        activeIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_active, null);
        completeIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_complete, null);
    }

    public void initSteps() {
        // StepItem styles itself in its constructor using the static colours, so setColors must
        // run first.
        stepOne = new StepItem(StepState.INACTIVE, stepOneLabel, stepOneIcon, null);
        stepTwo = new StepItem(StepState.INACTIVE, stepTwoLabel, stepTwoIcon, progressLineOne);
        stepThree = new StepItem(StepState.INACTIVE, stepThreeLabel, stepThreeIcon, progressLineTwo);

        // Each drawable object is shared by several icons, so a tint or alpha change shows on
        // every step that uses it.
        inactiveIcon.setTint(inactiveColor);
        inactiveIcon.setAlpha(FormStyle.toAlpha(0.6f));

        activeIcon.setTint(activeColor);
        // COMPLETE and ACTIVE share the same colour, matching setColors.
        completeIcon.setTint(activeColor);

        stepOne.setIcon(inactiveIcon);
        stepTwo.setIcon(inactiveIcon);
        stepThree.setIcon(inactiveIcon);
    }

    public void setColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        StepState.completeColor = this.activeColor;
        StepState.activeColor = this.activeColor;
        StepState.inactiveColor = this.inactiveColor;
    }

    public void setLabels(List labels) {
        if (labels == null || labels.isEmpty()) {
            return;
        }

        // At least three CharSequence labels are needed. With fewer, the resulting exception is
        // logged, and the labels already set remain; for example, two labels fill steps one and
        // two only.
        try {
            stepOneLabel.setText((CharSequence) labels.get(0));
            stepTwoLabel.setText((CharSequence) labels.get(1));
            stepThreeLabel.setText((CharSequence) labels.get(2));
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
        }
    }

    /**
     * Moves forward only: steps after pos are never reset, so setStep(0) after setStep(2) leaves
     * steps two and three as they were. initSteps must have run, or stepOne is null.
     */
    public void setStep(int pos) {
        switch (pos) {
            case 0:
                stepOne.setState(StepState.ACTIVE);
                stepOne.setIcon(activeIcon);
                break;
            case 1:
                stepOne.setState(StepState.COMPLETE);
                stepTwo.setState(StepState.ACTIVE);

                // Sets the same icons through the ImageViews directly, which has the same effect
                // as StepItem.setIcon.
                stepOneIcon.setImageDrawable(completeIcon);
                stepTwoIcon.setImageDrawable(activeIcon);
                break;
            case 2:
                stepOne.setState(StepState.COMPLETE);
                stepTwo.setState(StepState.COMPLETE);
                stepThree.setState(StepState.ACTIVE);

                stepOneIcon.setImageDrawable(completeIcon);
                stepTwoIcon.setImageDrawable(completeIcon);
                stepThreeIcon.setImageDrawable(activeIcon);
                break;
            default:
                // Any other position only logs and leaves the display unchanged.
                SypiLog.i("Sypi", String.format("Step %s not found", pos));
        }
    }
}
