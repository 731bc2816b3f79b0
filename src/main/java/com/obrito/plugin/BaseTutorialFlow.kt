/*
 * Drives a paged tutorial: createView builds a TutorialView over the pages, and the view calls
 * back into setPage, onContinue and onDone as the user moves. currentIndex follows the shown page
 * and supplies the analytics key when done is tapped. The button shows the done label only on the
 * last page.
 */
package com.obrito.plugin

import android.content.Context

import java.lang.ref.WeakReference

abstract class BaseTutorialFlow(val tutorialPages: List<BaseStyledCell>, val sypi: PlugInCore) : ViewFactory2 {

    var currentIndex = 0
        private set
    val pageCount = tutorialPages.size

    /**
     * Held weakly so the flow does not keep a replaced view alive; each use goes through get() and
     * is skipped when it returns null.
     */
    var controlRef = WeakReference<TutorialView?>(null)
        private set
    private val continueLabel: String = sypi.styleService.getRef("tutorials", "continueButton").value
    private val doneLabel: String = sypi.styleService.getRef("tutorials", "doneButton").value

    override fun allowsBack(): Boolean = false

    abstract fun onFinished()

    override fun createView(context: Context): TutorialView {
        ViewAccessibility.hideKeyboard()
        // Detaches the previously created view from this flow before a new one takes its place.
        controlRef.get()?.control = null
        val control = createControl(context)
        control.setAdapterItems(tutorialPages)
        // A single page is both first and last, so it starts with the done label and no dots.
        if (pageCount == 1) {
            control.setButtonText(doneLabel)
            control.hideDots()
        } else {
            control.setButtonText(continueLabel)
        }
        control.applyTheme(sypi.styleService)
        trackPage(0)
        controlRef = WeakReference(control)
        return control
    }

    open fun createControl(context: Context): TutorialView {
        val pagerControl = TutorialView(context)
        pagerControl.control = this
        return pagerControl
    }

    fun onDone() {
        onFinished()
        SessionManager.saveTutorialShown()
        sypi.analytics.track("tutorial", "${tutorialPages[currentIndex].key} navigation", "tap done").send()
    }

    /**
     * index is the page the tap came from; on the last page (pageCount - 1) the tutorial finishes
     * instead of advancing.
     */
    fun onContinue(index: Int) {
        if (index == pageCount - 1) {
            onDone()
        } else {
            controlRef.get()?.next()
        }
    }

    /**
     * Sends the page key with its 1-based position, e.g. index 0 sends "1".
     */
    fun trackPage(index: Int) {
        sypi.analytics.track(tutorialPages[index].key).withParam("${index + 1}").send()
    }

    fun trackContinue(index: Int) {
        sypi.analytics.track("tutorial", "${tutorialPages[index].key} navigation", "tap continue").send()
    }

    /**
     * Order matters: trackContinue reports the page being left, read from currentIndex before it
     * is overwritten.
     */
    open fun setPage(page: Int) {
        val lastIndex = currentIndex
        if (page == pageCount - 1) {
            controlRef.get()?.setButtonText(doneLabel)
        } else {
            controlRef.get()?.setButtonText(continueLabel)
        }
        trackContinue(lastIndex)
        trackPage(page)
        currentIndex = page
    }
}
