package com.obrito.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.FormStyle;
import com.obrito.plugin.StepProgressView;

import java.util.List;

/**
 * Hosts the three-step progress indicator: the step layout is inflated into this group, coloured
 * from the config's styles, labelled and moved to the given step.
 */
public class StepProgressGroup extends FrameLayout {
    public StepProgressView progressView;

    public StepProgressGroup(Context context) {
        super(context);
    }

    public StepProgressGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSteps(ConfigManager2 cm, List<? extends CharSequence> steps, int pos) {
        if (progressView == null) {
            progressView = new StepProgressView(getContext(), this);
        }
        FormStyle styles = cm.getStyles();
        progressView.setColors(styles.getPrimaryColor(), styles.getOnBackgroundColor());
        progressView.initSteps();
        progressView.setLabels(steps);
        progressView.setStep(pos);
    }

    public void bindSteps(ConfigManager2 cm, List<? extends CharSequence> steps, int pos) {
        setSteps(cm, steps, pos);
    }

    public void bind(ConfigManager2 cm, List<? extends CharSequence> steps, int pos) {
        setSteps(cm, steps, pos);
    }

    public void setup(ConfigManager2 cm, List<? extends CharSequence> steps, int pos) {
        setSteps(cm, steps, pos);
    }
}
