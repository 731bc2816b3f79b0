/*
 * Applies a page view to the synced state it receives. A view counts as new when its path differs
 * from the current page's path, or always when the site configuration allows duplicate page views.
 * A new view starts a fresh page, can reset the shopper's restriction, sets this page's
 * restriction and, for receipt pages, sends a receipt event. A repeat view only refreshes the
 * current page's activity and view references.
 */
package com.garnora.granifysdk

import androidx.fragment.app.FragmentActivity

import com.garnora.granifysdk.models.Event
import com.garnora.granifysdk.models.PageIdentifier
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.RestrictionState
import com.garnora.granifysdk.models.ScrollableView
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.requests.matching.events.EventTypes
import com.garnora.granifysdk.state.State

import java.util.Date

internal class PageViewAction(
        private val pageIdentifier: PageIdentifier,
        private val context: ActivatedSDKContext,
        private val startTime: Date,
        private val activity: FragmentActivity,
        private val safeAreaCallback: (() -> SliderMargins?)?,
        private val scrollableView: ScrollableView?,
        private val pageRestrictionState: RestrictionState,
        private val sdk: SDK
) : (State.Accessor) -> Unit {
    override fun invoke(runSynced: State.Accessor) {
        // With no current page, the new path is compared with null, so any non-null path counts as
        // a reload.
        val reloaded = pageIdentifier.path != runSynced.page?.path
        val newPageView = reloaded || context.sdkConfiguration.siteConfiguration.allowDuplicatePageViewCalls
        // XOR truth table: with the reset flag off, only new views clear the product; with it on,
        // only duplicate views do. Example: flag true, same path, duplicates disallowed gives
        // newPageView false, so clearProduct is true.
        val clearProduct = context.sdkConfiguration.siteConfiguration.resetProductOnDupTPV.xor(newPageView)
        if (newPageView) {
            runSynced.newPage(
                    pageIdentifier,
                    startTime,
                    activity,
                    safeAreaCallback,
                    scrollableView,
                    context.sdkConfiguration.siteConfiguration.pageScrapeOnResponseIntervals
            )
            // This runs before the page restriction is set, so the page's own state is applied
            // after any reset.
            if (context.sdkConfiguration.siteConfiguration.clearRestrictedOnTPV) {
                runSynced.updateRestrictionState(RestrictionState.UNRESTRICTED)
            }
            runSynced.updatePageRestrictionState(pageRestrictionState)
            // This is only reached on the new-page path, so a repeated receipt path with
            // duplicates disallowed sends no receipt event.
            if (pageIdentifier.pageType == PageType.RECEIPT) {
                sdk.sendEvent(Event.createEventWithMatchingGroup(
                        EventTypes.RECEIPT_PAGE, context.state), context)
            }
        } else {
            runSynced.updatePage(activity, safeAreaCallback, scrollableView)
        }
        // This runs after either branch and is independent of it; the queued mutation only
        // replaces the current product in the site state data of the match request it is applied
        // to.
        if (clearProduct) {
            context.matchRequestMutator.addMutation(SiteStateRequestAction)
        }
    }
}
