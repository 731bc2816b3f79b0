/*
 * Presents the "unable to prequal" screen, which cannot be dismissed and has back navigation
 * turned off. createView keeps only a weak reference to the newest view and detaches the previous
 * one. It fills in the offer once, builds the view and logs a screen view with the offer's flow
 * type and member flag. Close finishes the activity. The credit report link opens a URL read from
 * content.
 */
package com.obrito.plugin

import android.content.Context
import java.lang.ref.WeakReference

class NoOfferPrequalPresenter(
    val sypi: PlugInCore,
    val referenceNumber: String
) : ViewFactory2, CardBinder, NavigationListener {
    /**
     * Filled in on the first createView call and reused by later ones.
     */
    var offer: ApplyFormData? = null
    var controlRef = WeakReference<NoOfferPrequalView?>(null)
    val analytics: MetricsTracker = sypi.analyticsService
    val styleService: ConfigManager2 = sypi.styleService

    override fun createView(context: Context): NoOfferPrequalView {
        val view: NoOfferPrequalView = newView(context)
        // The old view's control is cleared so a view that is still around no longer calls back
        // into this presenter.
        controlRef.get()?.control = null
        controlRef = WeakReference(view)

        if (offer == null) {
            offer = createOffer()
        }

        view.control = this
        view.populate(styleService, referenceNumber)

        analytics.newScreenView("apply unable to prequal")
            .setDimensions12(offer?.flowType)
            .setApplyPrefilled(ApplyController.isMemberFlagSet(offer))
            .send()

        return view
    }

    fun newView(context: Context): NoOfferPrequalView {
        return NoOfferPrequalView(context)
    }

    fun onCloseClick() {
        analytics.newEventWithLabels("apply", "unable to prequal", "tap close").send()
        sypi.screenController.finishActivity()
    }

    fun onCreditReportClick() {
        val content = styleService.getContent("apply", "prequal", "noOffer", "messageLinkText")
        var url = content.key

        if (url.isNotEmpty()) {
            if (!url.startsWith("http")) url = "https://$url"
        }

        // An empty key is passed to openUrl as it is.
        ViewAccessibility.openUrl(url)

        analytics.newEventWithLabels("apply", "unable to prequal", "tap credit report url").send()
    }

    /**
     * Tries the prefill manager's offer first, then an offer built from prefill data, and falls
     * back to an empty form.
     */
    fun createOffer(): ApplyFormData {
        val offer = sypi.preFillManager.offer

        if (offer != null) {
            return offer
        }

        // Use prefill data if available, otherwise an empty form
        return sypi.preFillData?.let { ApplyFormData(it) } ?: ApplyFormData()
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null)
    }

    override fun canDismiss(): Boolean = false

    /**
     * Finishes the activity, even though canDismiss returns false.
     */
    override fun onDismiss3() {
        sypi.screenController.finishActivity()
    }

    override fun isBackEnabled(): Boolean = false
}
