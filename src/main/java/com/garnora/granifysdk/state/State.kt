/*
 * Holds one SDK instance's session, shopper, page and restriction state, and turns each change
 * into mutations registered on the match request mutator. Outside code mostly reaches it through
 * runSynced, which locks on this State and hands the block a fresh StateAccessor whose members
 * read and write the private fields. A session starts with resetSession, which creates a
 * SessionInfo and re-sends the current page. Each page then goes through newPage, and restriction
 * updates are passed to active offers and, through an observable delegate, to the per-page
 * restriction counter.
 */
package com.garnora.granifysdk.state

import android.content.Context
import android.view.Window

import androidx.fragment.app.FragmentActivity

import com.garnora.granifysdk.featureTracking.ActivityTracker
import com.garnora.granifysdk.featureTracking.FeatureTracker
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.metrics.RestrictedStatePerPageCounter
import com.garnora.granifysdk.models.PageIdentifier
import com.garnora.granifysdk.models.RestrictionState
import com.garnora.granifysdk.models.ScrollableView
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import com.garnora.granifysdk.requests.matching.match.mutations.RestrictionMutation

import java.util.ArrayList
import java.util.Date

import kotlin.properties.Delegates

/**
 * childSiteId is mutable and can be replaced later through the accessor's setter or
 * updateChildSiteId.
 */
internal class State(
    private val context: Context,
    private val matchRequestMutator: ModelMutator<MatchRequestModel>,
    private val siteId: SiteIdentifier,
    private var childSiteId: SiteIdentifier? = null
) {
    /**
     * Stays null until resetSession runs; until then runSyncedWithSession skips its block and
     * offers are not notified.
     */
    private var session: SessionInfo? = null
    private val shopper = ShopperInfo(context)
    private var page: PageInfo? = null
    /**
     * Set by addEntryPageMutation and never cleared here, so newPage sends the entry page only for
     * the first page; resetPage sends it regardless.
     */
    private var entryPageSent = false
    /**
     * General and page-level restriction are kept apart and combined only by isRestricted, so
     * either one alone makes the state restricted.
     */
    private var restriction: RestrictionState = RestrictionState.UNRESTRICTED
    private var pageRestriction: RestrictionState = RestrictionState.UNRESTRICTED
    private val featureTracker = FeatureTracker(matchRequestMutator)
    private val activityTracker = ActivityTracker(5, context)
    private var originalWindowCallback: Window.Callback? = null
    private var overrideInlineViewLabelString: String? = null
    private var restrictedStatePerPageCounter: RestrictedStatePerPageCounter = RestrictedStatePerPageCounter()

    // Forward page and restriction changes to the per-page restriction counter
    private var pageChangedObservable: PageIdentifier? by Delegates.observable(null) { _, _, value ->
        value?.let { onPageChanged(it) }
    }
    /**
     * The observable delegate calls back on every assignment, even of an unchanged value, so the
     * counter sees each recomputed state; the null initial value is never forwarded.
     */
    private var restrictionStateChangedObservable: RestrictionState? by Delegates.observable(null) { _, _, value ->
        value?.let { onRestrictionStateChanged(it) }
    }

    /**
     * The new SessionInfo is assigned first, so the new-page mutation that resetPage registers
     * picks up the new session's matching group.
     */
    private fun resetSession() {
        session = SessionInfo()

        resetPage()
        addRestrictionStateMutation()
        featureTracker.reset()
        Logger.write("Resetting SessionInfo", Level.INFO)
    }

    /**
     * With no current page, nothing happens and page stays null; otherwise the page is copied into
     * a new PageInfo and both entry-page and new-page mutations are registered.
     */
    private fun resetPage() {
        page = page?.let {
            val newPage = PageInfo(it)
            addEntryPageMutation(newPage.pageIdentifier)

            addNewPageMutation(newPage.pageIdentifier, newPage.startTime)

            newPage
        }
    }

    private fun refreshSafeArea() {
        StateActivityHandler(this@State, featureTracker, activityTracker).reapplySafeArea(page?.safeAreaCallback)
    }

    /**
     * currentTime starts equal to startTime and visitDuration is cleared. The lambda reads the
     * session field when the mutator runs it, not when it is added.
     */
    private fun addNewPageMutation(pageIdentifier: PageIdentifier, startTime: Date) {
        matchRequestMutator.addMutation {
            it.path = pageIdentifier.identifyingURL
            it.pageType = pageIdentifier.pageType.description
            it.startTime = startTime
            it.currentTime = startTime
            it.visitDuration = null

            it.addMatchingGroup(session?.matchingGroup)
        }
    }

    /**
     * The flag is set as soon as the mutation is registered, not when the request is sent.
     */
    private fun addEntryPageMutation(pageIdentifier: PageIdentifier) {
        matchRequestMutator.addMutation {
            it.entryPage = pageIdentifier.identifyingURL
            it.entryPageType = pageIdentifier.pageType.description
        }
        entryPageSent = true
    }

    /**
     * Passing null for the general restriction leaves it unchanged; only the page-level field is
     * replaced.
     */
    private fun updatePageRestrictionState(pageRestriction: RestrictionState) {
        updateRestrictions(null, pageRestriction)
    }

    private fun updateRestrictionState(restriction: RestrictionState) {
        updateRestrictions(restriction, null)
    }

    /**
     * Offers receive the raw arguments, so one of them is always null. For example,
     * updatePageRestrictionState(RESTRICTED) while restriction is UNRESTRICTED sets
     * pageRestriction, calls offers with (RESTRICTED, null), sends RESTRICTED to the counter and
     * registers a restriction mutation.
     */
    private fun updateRestrictions(restriction: RestrictionState?, pageRestriction: RestrictionState?) {
        restriction?.let {
            this.restriction = it
        }

        pageRestriction?.let {
            this.pageRestriction = it
        }

        Logger.write("Restriction State modified to [General Restriction: ${this.restriction}] [Page Restriction: ${this.pageRestriction}]", Level.INFO)

        session?.activeOffers?.let { activeOffers ->
            for ((_, offer) in activeOffers) {
                offer.restrictionStateChanged(pageRestriction, restriction)
            }
        }
        // The counter gets the combined state, not whichever field changed.
        restrictionStateChangedObservable = if (isRestricted()) RestrictionState.RESTRICTED else RestrictionState.UNRESTRICTED
        addRestrictionStateMutation()
    }

    private fun addRestrictionStateMutation() {
        // The whole State is handed to the mutation, not a snapshot of its fields.
        matchRequestMutator.addMutation(RestrictionMutation(this))
    }

    @Synchronized
    fun <T> runSynced(block: (Accessor) -> T): T = block(StateAccessor())

    /**
     * Returns Unit. Without a session the block is never run and only an error naming the caller
     * is logged.
     */
    fun runSyncedWithSession(callerName: String, block: (Accessor, SessionInfo) -> Unit) = runSynced { accessor ->
        session?.let {
            block(accessor, it)
        } ?: run {
            Logger.write("$callerName called without session", Level.ERROR)
        }
    }

    /**
     * Reads both fields without taking the lock.
     */
    fun isRestricted(): Boolean = pageRestriction == RestrictionState.RESTRICTED || restriction == RestrictionState.RESTRICTED

    private fun onPageChanged(pageIdentifier: PageIdentifier) {
        restrictedStatePerPageCounter.handlePageChanged(pageIdentifier)
    }

    private fun onRestrictionStateChanged(restrictionState: RestrictionState) {
        restrictedStatePerPageCounter.handleRestrictionStateChanged(restrictionState)
    }

    /**
     * The view of State given to runSynced blocks; each member forwards to State's fields or
     * private methods.
     */
    interface Accessor {
        var restriction: RestrictionState
        var pageRestriction: RestrictionState
        var originalWindowCallback: Window.Callback?
        var childSiteId: SiteIdentifier?
        val siteId: SiteIdentifier
        var page: PageInfo?
        val session: SessionInfo?
        val shopper: ShopperInfo
        val featureTracker: FeatureTracker
        val activityTracker: ActivityTracker
        var restrictedStatePerPageCounter: RestrictedStatePerPageCounter
        var overrideInlineViewLabelString: String?

        fun resetSession()
        fun updateRestrictionState(restriction: RestrictionState)
        fun updatePageRestrictionState(pageRestriction: RestrictionState)
        fun isRestricted(): Boolean
        /**
         * Default values for the optional callbacks are declared here, since overriding members
         * cannot redeclare them.
         */
        fun newPage(pageIdentifier: PageIdentifier, startTime: Date, currentActivity: FragmentActivity, safeAreaCallback: (() -> SliderMargins?)? = null, scrollableView: ScrollableView? = null, scrapeIntervals: ArrayList<Int>)
        fun updatePage(currentActivity: FragmentActivity, safeAreaCallback: (() -> SliderMargins?)? = null, scrollableView: ScrollableView? = null)

        fun refreshSafeArea()

        fun updateChildSiteId(childSiteId: SiteIdentifier?)
    }
    /**
     * A new instance is made for each runSynced call; it holds no state of its own.
     */
    inner class StateAccessor : Accessor {
        override var restriction: RestrictionState
            get() = this@State.restriction
            set(value) {
                this@State.restriction = value
            }
        override var pageRestriction: RestrictionState
            get() = this@State.pageRestriction
            set(value) {
                this@State.pageRestriction = value
            }
        override var originalWindowCallback: Window.Callback?
            get() = this@State.originalWindowCallback
            set(value) {
                this@State.originalWindowCallback = value
            }
        override var childSiteId: SiteIdentifier?
            get() = this@State.childSiteId
            set(value) {
                this@State.childSiteId = value
            }
        override fun resetSession() = this@State.resetSession()
        override fun updateRestrictionState(restriction: RestrictionState) = this@State.updateRestrictionState(restriction)

        override fun updatePageRestrictionState(pageRestriction: RestrictionState) = this@State.updatePageRestrictionState(pageRestriction)

        override fun isRestricted(): Boolean = this@State.isRestricted()
        /**
         * The order matters: the entry page is sent only once, feature tracking is set up before
         * the page is replaced, the counter learns the new page, tracked features are cleared, and
         * only then is the new-page mutation registered and offers told the page type.
         */
        override fun newPage(pageIdentifier: PageIdentifier, startTime: Date, currentActivity: FragmentActivity, safeAreaCallback: (() -> SliderMargins?)?, scrollableView: ScrollableView?, scrapeIntervals: ArrayList<Int>) {
            if (!entryPageSent) {
                addEntryPageMutation(pageIdentifier)
            }

            StateActivityHandler(this@State, featureTracker, activityTracker).setUpFeatureTracking(currentActivity, safeAreaCallback, scrollableView)

            page = PageInfo(pageIdentifier, startTime, currentActivity, safeAreaCallback, scrollableView, scrapeIntervals)
            pageChangedObservable = pageIdentifier

            featureTracker.reset()

            addNewPageMutation(pageIdentifier, startTime)

            session?.let { session ->
                session.activeOffers?.let { offers ->
                    for ((_, offer) in offers) {
                        offer.updatePageType(pageIdentifier.pageType)
                    }
                }
            }
        }

        /**
         * Keeps the current page's identifier and start time and registers no mutations. With no
         * page yet, only feature tracking is set up.
         */
        override fun updatePage(currentActivity: FragmentActivity, safeAreaCallback: (() -> SliderMargins?)?, scrollableView: ScrollableView?) {
            StateActivityHandler(this@State, featureTracker, activityTracker).setUpFeatureTracking(currentActivity, safeAreaCallback, scrollableView)
            page?.let {
                it.currentActivity = currentActivity
                it.safeAreaCallback = safeAreaCallback
                it.scrollableView = scrollableView
            }
        }

        override fun refreshSafeArea() = this@State.refreshSafeArea()

        /**
         * Has the same effect as assigning the childSiteId property.
         */
        override fun updateChildSiteId(childSiteId: SiteIdentifier?) {
            this@State.childSiteId = childSiteId
        }
        override val siteId: SiteIdentifier
            get() = this@State.siteId

        override val session: SessionInfo?
            get() = this@State.session
        override val shopper: ShopperInfo
            get() = this@State.shopper
        override var page: PageInfo?
            get() = this@State.page
            set(value) {
                this@State.page = value
            }
        override val featureTracker: FeatureTracker
            get() = this@State.featureTracker
        override val activityTracker: ActivityTracker
            get() = this@State.activityTracker
        override var restrictedStatePerPageCounter: RestrictedStatePerPageCounter
            get() = this@State.restrictedStatePerPageCounter
            set(value) {
                this@State.restrictedStatePerPageCounter = value
            }
        override var overrideInlineViewLabelString: String?
            get() = this@State.overrideInlineViewLabelString
            set(value) {
                this@State.overrideInlineViewLabelString = value
            }
    }
}
