package com.garnora.granifysdk.metrics

import com.garnora.granifysdk.models.PageIdentifier
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.RestrictionState

/**
 * This class keeps track of restriction states per page. Each time the page path changes, a restricted state
 * can be counted again, and the metric is named after the current page type.
 */
internal class RestrictedStatePerPageCounter {

    private var counted = false
    /**
     * Until a page with a different path arrives, restricted states are counted under the HOME
     * page type.
     */
    private var currentPage: PageIdentifier = PageIdentifier(PageType.HOME, "")

    /**
     * Reset the counted metrics if the new page has a different path than the previous one
     */
    fun handlePageChanged(pageIdentifier: PageIdentifier) {
        // Only the path is compared, so a new identifier with the same path but another page type
        // is ignored and the earlier type keeps naming the metric.
        if (pageIdentifier.path == currentPage.path) return
        // If the page changed, it means we can count again the same (or new) restriction state
        counted = false
        currentPage = pageIdentifier
    }

    /**
     * Constructs a metric name based on the current page type
     *
     * We want to count only the restricted states. The default UNRESTRICTED state is not registered.
     *
     * The metric is only sent once per page.
     */
    fun handleRestrictionStateChanged(restrictionState: RestrictionState) {
        if (!counted && restrictionState != RestrictionState.UNRESTRICTED) {
            // For example, page type HOME gives "trigger.restrictedstate.home".
            val trigger = "trigger.restrictedstate." + currentPage.pageType.name.lowercase()
            Counter.count(trigger)
            counted = true
        }
    }
}
