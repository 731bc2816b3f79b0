/*
 * Wraps a window's original callback to observe touches. A down event checks whether an ImageView
 * was hit and fires onTouchCallback if so, and it always marks the activity tracker as tapped. A
 * move event invokes the optional scroll callback. Touch events are forwarded to the wrapped
 * callback after these hooks run, and all other window callbacks pass straight through, so the
 * window's own handling and return values are unchanged.
 */
package com.garnora.granifysdk.featureTracking

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity

/**
 * onScrollCallback can be assigned after construction, and while it is null, move events only pass
 * through.
 */
internal class TouchDetectorWindowCallback(
    private val localCallback: Window.Callback,
    val activity: FragmentActivity,
    private val onTouchCallback: () -> Unit,
    val activityTracker: ActivityTracker,
    var onScrollCallback: (() -> Unit)? = null) : Window.Callback {

    /**
     * A new HitDetector is built and the whole view tree is scanned on every down event. The tap
     * is reported to the tracker even when no ImageView is hit, which resets its idle counter and
     * sets its state to ACTIVE.
     */
    private fun onDown(event: MotionEvent) {
        val detector = HitDetector(this.activity)

        if (detector.isViewTypeTapped<ImageView>(event)) {
            onTouchCallback.invoke()
        }

        activityTracker.onTap()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // A null event skips both hooks but is still forwarded below.
        event?.let {
            // Only the exact ACTION_MOVE and ACTION_DOWN values trigger hooks, while up, cancel
            // and all other actions pass through untouched.
            when(it.action) {
                MotionEvent.ACTION_MOVE -> onScrollCallback?.invoke()
                MotionEvent.ACTION_DOWN -> onDown(it)
            }
        }

        // The wrapped callback's result decides whether the event was consumed, so the hooks never
        // swallow a touch.
        return localCallback.dispatchTouchEvent(event)
    }
    /**
     * Non-touch input is forwarded unchanged, and this callback does not report it to the activity
     * tracker, so key presses do not reset inactivity.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return localCallback.dispatchGenericMotionEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return localCallback.dispatchKeyEvent(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return localCallback.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return localCallback.dispatchPopulateAccessibilityEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return localCallback.dispatchTrackballEvent(event)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        localCallback.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        localCallback.onActionModeStarted(mode)
    }

    /**
     * The lifecycle, menu, panel, search and action-mode calls below are pure delegation.
     */
    override fun onAttachedToWindow() {
        localCallback.onAttachedToWindow()
    }

    override fun onContentChanged() {
        localCallback.onContentChanged()
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return localCallback.onCreatePanelMenu(featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return localCallback.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        localCallback.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return localCallback.onMenuItemSelected(featureId, item)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return localCallback.onMenuOpened(featureId, menu)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        localCallback.onPanelClosed(featureId, menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return localCallback.onPreparePanel(featureId, view, menu)
    }

    override fun onSearchRequested(): Boolean {
        return localCallback.onSearchRequested()
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return localCallback.onSearchRequested(searchEvent)
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        localCallback.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        localCallback.onWindowFocusChanged(hasFocus)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return localCallback.onWindowStartingActionMode(callback)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return localCallback.onWindowStartingActionMode(callback, type)
    }
}
