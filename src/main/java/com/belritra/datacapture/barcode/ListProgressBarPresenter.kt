/*
 * Places a full-width, 48dp-tall progress bar at the top of a FrameLayout and toggles it from two
 * flags. addProgressBar hands ProgressBarPresenter a factory along with the current bar, and when
 * that factory runs, createProgressBar builds the bar hidden and keeps it in progressBar. The
 * setters only record flags, so updateProgressBar must be called afterwards to apply them; it
 * shows the bar only when both flags are true and reapplies its layout. Side margins depend on
 * whether the container's context is a tablet.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.sdk.count.ui.BarcodeCountViewDefaults
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

/**
 * Presents the list progress bar at the top of its container.
 */
internal class ListProgressBarPresenter(container: FrameLayout) : ProgressBarContract {

    private val presenter: ProgressBarPresenter = ProgressBarPresenter(container)

    private var progressBar: ProgressBarView? = null
    private var shouldShowProgressBar = BarcodeCountViewDefaults.shouldShowListProgressBar
    private var enabled = true

    fun setShouldShowProgressBar(shouldShowProgressBar: Boolean) {
        this.shouldShowProgressBar = shouldShowProgressBar
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun getProgressBar(): ProgressBarView? {
        return progressBar
    }

    /**
     * Only this method assigns progressBar, so getProgressBar and updateProgressBar see no bar
     * until the factory passed in addProgressBar has been invoked.
     */
    private fun createProgressBar(context: Context): ProgressBarView {
        val progressView = ProgressBarView(context, null, 0)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            48.pxFromDp(),
            Gravity.TOP
        )
        // Tablets get 80dp on each side and other devices 16dp, so the bar spans the container
        // width minus 160dp or 32dp.
        val horizontalMargin = if ((presenter.container as FrameLayout).context.isTablet()) {
            LARGE_SIDE_MARGIN
        } else {
            SMALL_SIDE_MARGIN
        }
        params.marginEnd = horizontalMargin
        params.marginStart = horizontalMargin
        progressView.layoutParams = params
        // The bar starts hidden and becomes visible only once updateProgressBar finds both flags
        // true.
        progressView.visibility = View.INVISIBLE
        progressBar = progressView
        return progressView
    }

    fun updateProgressBar() {
        progressBar?.visibility =
            if (enabled && shouldShowProgressBar) View.VISIBLE else View.INVISIBLE
        // Layout params are rebuilt on every update that shows the bar; nothing happens while
        // progressBar is still null.
        if (enabled && shouldShowProgressBar) {
            progressBar?.let {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    48.pxFromDp(),
                    Gravity.TOP
                )
                val horizontalMargin = if ((presenter.container as FrameLayout).context.isTablet()) {
                    LARGE_SIDE_MARGIN
                } else {
                    SMALL_SIDE_MARGIN
                }
                params.marginEnd = horizontalMargin
                params.marginStart = horizontalMargin
                it.layoutParams = params
            }
        }
    }

    fun addProgressBar() {
        presenter.attach({ context -> createProgressBar(context) }, progressBar)
    }

    fun updatePosition(width: Int, height: Int) {
        presenter.resize { presenter.updateSize(width, height) }
    }

    companion object {
        private val SMALL_SIDE_MARGIN = 16.pxFromDp()
        private val LARGE_SIDE_MARGIN = 80.pxFromDp()
    }
}
