/*
 * Shows and hides a full-screen progress overlay on a fragment, using a shared PendingCounter to
 * track overlapping loads. show, setLoading(true) and showMessage increment the counter and queue
 * a UI task that shows the overlay if work is still pending. scheduleHide decrements the counter
 * and queues a hide when it reaches zero, while hide resets the counter and hides at once. Every
 * queued task holds this object's lock and checks that the controller is attached. Without a
 * fragment view, the view fields stay null.
 */
package com.obrito.plugin;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

public final class ProgressViewController {

    public final ScreenController controller;
    public final PendingCounter loadingCounter;
    public final ViewGroup progressContainer;
    public final ProgressBar progressBar;
    public final TextView progressLabel;

    public ProgressViewController(View fragmentView, ScreenController src, PendingCounter counter) {
        controller = src;
        loadingCounter = counter;

        if (fragmentView == null) {
            progressContainer = null;
            progressBar = null;
            progressLabel = null;
        } else {
            progressLabel = fragmentView.findViewById(R.id.tvProgressLabel);
            progressContainer = fragmentView.findViewById(R.id.sypi_fragment_progress);
            progressBar = fragmentView.findViewById(R.id.progressBar);
            // swallow touches so the content below the progress overlay can't be used
            progressContainer.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    return true;
                }
            });
        }

    }

    public void hide() {
        UiThreadUtil.post(hideProgressTask);
    }

    /**
     * Balances one showWhenReady. For example, with two loads the first call leaves 1, and only
     * the second reaches 0 and queues hideIfIdleTask, which checks the counter again.
     */
    public void scheduleHide() {
        if (loadingCounter.decrement() == 0) {
            UiThreadUtil.postToQueue(hideIfIdleTask);
        }
    }


    /**
     * Must run on the main thread; it clears the counter and shows the overlay without its label.
     */
    public void showContainer()
    {
        UiThreadUtil.checkIfOnMainThread();
        loadingCounter.clear();
        synchronized (this) {
            if (progressContainer != null)
            {
                progressContainer.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The check runs later, so if a matching scheduleHide comes before the task runs, no overlay
     * appears.
     */
    public void showWhenReady() {
        loadingCounter.increment();
        UiThreadUtil.postToQueue(showIfLoadedTask);
    }


    /**
     * Shows or hides the overlay based only on the counter's current state, and hides the keyboard
     * when showing.
     */
    public void refreshVisibility()
    {
        UiThreadUtil.post(()-> {
            synchronized (this) {
                if (controller.isAttached())
                {
                    boolean enable = loadingCounter.hasPending();
                    progressContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
                    if (enable)
                    {
                        ViewAccessibility.hideKeyboard();
                    }
                }
            }
        });
    }

    public void showMessage(String msg)
    {
        final String message = SypiLog.checkString(msg, "");
        // Counts as one pending load, so it needs a matching scheduleHide.
        loadingCounter.increment();
        UiThreadUtil.postToQueue(()-> {
            synchronized (this) {
                if (loadingCounter.hasPending())
                {
                    if (controller.isAttached())
                    {
                        progressLabel.setText(message);
                        progressLabel.setVisibility(View.VISIBLE);
                        progressContainer.setVisibility(View.VISIBLE);
                        ViewAccessibility.hideKeyboard();
                    }
                }
            }
        });
    }


    /**
     * Applies the configured styles to the overlay background, the spinner tint and the label
     * text.
     */
    public synchronized void bindViews(ConfigManager2 config)
    {
        FormStyle palette = config.getStyles();
        palette.applySurfaceBackground(progressContainer);
        palette.applyIndeterminateTint(progressBar);
        palette.applyOnSurfaceText(progressLabel);
    }

    /**
     * Used by hide; the reset means earlier unmatched shows no longer count.
     */
    public final Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressViewController.this) {
                loadingCounter.reset();
                if (controller.isAttached())
                {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        }
    };

    public final Runnable hideIfIdleTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressViewController.this) {
                if (!loadingCounter.hasPending())
                {
                    if (controller.isAttached())
                    {
                        progressLabel.setVisibility(View.INVISIBLE);
                        progressContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Shows the overlay whenever the controller is attached, without checking the counter.
     */
    public final Runnable showProgressTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressViewController.this) {

                if (controller.isAttached())
                {
                    synchronized (ProgressViewController.this) {
                        progressContainer.setVisibility(View.VISIBLE);
                        ViewAccessibility.hideKeyboard();
                    }
                }
            }
        }
    };

    public final Runnable showIfLoadedTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressViewController.this) {
                if (loadingCounter.hasPending()) {
                        if (controller.isAttached())
                        {
                            progressContainer.setVisibility(View.VISIBLE);
                            ViewAccessibility.hideKeyboard();
                        }
                }
            }
        }
    };

    /** Shows the overlay until a matching hide; see showWhenReady. */
    public void show() {
        showWhenReady();
    }

    /**
     * true means one increment and false means one decrement, so calls must come in pairs.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            showWhenReady();
        } else {
            scheduleHide();
        }
    }

    public ProgressViewController spinner() {
        return this;
    }
}
