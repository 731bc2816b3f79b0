/*
 * Keeps a class-wide weak reference to one layout instance, so that instance can still be
 * garbage-collected. refreshOnUiThread posts a task to the UI thread that reads the reference
 * there and passes it to NullAssertions.requireNull.
 */
package com.obrito.plugin;

import android.widget.LinearLayout;

import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

/**
 * Base layout with a static weak reference to a layout instance.
 */

public abstract class ReferencedLinearLayout extends LinearLayout {
    public static WeakReference<ReferencedLinearLayout> currentLayout = new WeakReference<ReferencedLinearLayout>(null);
    public static int counter = 0;

    public static void refreshOnUiThread() {
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                NullAssertions.requireNull(currentLayout.get());
            }
        });
    }

    protected ReferencedLinearLayout() {
        super(null);
    }
 };
