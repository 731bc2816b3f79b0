/*
 * Tracks one page visit and the Granify inline views in its activity's layout. A scan runs at
 * construction, and later scans go through rateLimitedPopulateInlineViews, which passes the
 * caller's callback to a CallbackIntervalManager built from scrapeIntervals with
 * populateInlineViews as its target. Each scan replaces inlineViews and hands views that have a
 * special-case ancestor to the callback.
 */
package com.garnora.granifysdk.state

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.garnora.granifysdk.campaigns.inlineView.GranifyInlineView
import com.garnora.granifysdk.helpers.CallbackIntervalManager
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.Carter
import com.garnora.granifysdk.models.PageIdentifier
import com.garnora.granifysdk.models.ScrollableView
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.util.ThreadDispatcher
import java.util.Date

internal class PageInfo(
    val pageIdentifier: PageIdentifier,
    val startTime: Date = Date(),
    var currentActivity: FragmentActivity,
    var safeAreaCallback: (() -> SliderMargins?)? = null,
    var scrollableView: ScrollableView? = null,
    val scrapeIntervals: ArrayList<Int>
) {

    val path: String
        get() = pageIdentifier.path

    var carter: Carter? = null
    var inlineViews: ArrayList<GranifyInlineView> = arrayListOf()
    private val scrapeIntervalManager: CallbackIntervalManager<(GranifyInlineView) -> Unit> = CallbackIntervalManager(intervals = scrapeIntervals, callback = ::populateInlineViews)

    /**
     * Starts a fresh visit for the same page with a new start time; carter and inlineViews are not
     * carried over, and the init scan fills inlineViews again.
     */
    constructor(oldPage: PageInfo) : this(oldPage.pageIdentifier,
        Date(),
        oldPage.currentActivity,
        oldPage.safeAreaCallback,
        oldPage.scrollableView,
        oldPage.scrapeIntervals)

    init {
        // Runs after the properties above are set, so the scan can assign inlineViews; the no-op
        // callback means special-case views found here are marked but not reported.
        populateInlineViews { }
    }

    private fun searchForInlineViews(viewGroup: ViewGroup): ArrayList<GranifyInlineView> {
        val views = mutableListOf<GranifyInlineView>()
        val childCount = viewGroup.childCount

        for (i in 0 until childCount) {
            // A GranifyInlineView matches the first branch, so views nested inside one are not
            // collected; for example, content > [A, Frame > B] yields [A, B].
            when (val child = viewGroup.getChildAt(i)) {
                is GranifyInlineView -> views.add(child)
                is ViewGroup -> views.addAll(searchForInlineViews(child))
            }
        }

        return ArrayList(views)
    }

    private fun populateInlineViews(hasSpecialCaseAncestorCallback: (GranifyInlineView) -> Unit) {
        ThreadDispatcher().runOnMain {
            Logger.write("PageInfo: Searching view hierarchy for GranifyInlineVew objects", Level.DEBUG)
            val candidateView: View = currentActivity.findViewById<View>(android.R.id.content)!!
            this.inlineViews = searchForInlineViews(candidateView as ViewGroup)

            this.inlineViews.forEach {
                it.checkForSpecialCaseAncestor()

                if (it.specialCaseAncestor != null) {
                    hasSpecialCaseAncestorCallback(it)
                }
            }
        }

    }

    fun rateLimitedPopulateInlineViews(hasSpecialCaseAncestorCallback: (GranifyInlineView) -> Unit) {
        scrapeIntervalManager.invokeCallback(hasSpecialCaseAncestorCallback)
    }
}
