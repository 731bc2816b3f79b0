package com.obrito.plugin;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * An animation to use with a ProgressBar element to transition the progress of the bar from
 * one value to another.
 */
public class ProgressBarAnimation extends Animation {
    public ProgressBar progressBar;
    public float startProgress;
    public float endProgress;

    /**
     * Constructs a new ProgressBarAnimation.
     * @param progressBar A view of a progress bar
     * @param startProgress The start percentage of the progress bar when the animation begins
     * @param endProgress The end percentage of the progress bar when the animation ends
     */
    public ProgressBarAnimation(ProgressBar progressBar, float startProgress, float endProgress) {
        super();
        this.progressBar = progressBar;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // This is a linear blend: start 20, end 80, time 0.5 gives 50.
        float relativeProgress = startProgress + (endProgress - startProgress) * interpolatedTime;
        // The cast truncates toward zero, so 49.9 sets 49.
        progressBar.setProgress((int) relativeProgress);
    }
}
