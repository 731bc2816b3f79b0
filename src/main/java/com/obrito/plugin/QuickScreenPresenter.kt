/*
 * Presents a pre-approved offer built from one AcceptanceDetails. createView builds a
 * PreApprovedOfferView wired back to this presenter, then themes it, loads banners, binds the
 * offer data and records both a screen view and a displayed-offer action. Decline and "personal
 * info incorrect" record a decision with preFillManager and go back. Continue checks payfone
 * availability in the background, then, on the UI thread, records acceptance and sends the APPLY
 * target to either the payfone flow or a profile page. formatAddress and formatSubtitle build
 * display text from the same offer data.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View

class QuickScreenPresenter(private val sypi: PlugInCore, private val prefillData: AcceptanceDetails) : ViewFactory2, CardBinder, NavigationListener {
    private val payfoneService: WalletEligibilityManager
    /**
     * Built with the same offer data; continue, decline and not-me each pair an analytics event
     * with a call on this tracker.
     */
    private val actions: FirmCreditOfferTracker

    init {
        this.payfoneService = sypi.payfoneService
        this.actions = FirmCreditOfferTracker(sypi, prefillData)
    }

    override fun createView(context: Context): View {
        val offerView = newView(context)
        offerView.applyTheme(sypi.styleService)
        offerView.loadBanners(prefillData, sypi.bannerService)
        offerView.bindOfferData(prefillData, sypi.styleService)
        trackScreen(sypi.analyticsService)
        actions.trackDisplayed()
        return offerView
    }

    fun newView(context: Context): PreApprovedOfferView {
        return PreApprovedOfferView(context, this)
    }

    fun onPersonalInfoIncorrect() {
        sypi.analyticsService.newEventWithLabels("apply", "quickscreen pre-approval", "tap personal information incorrect").send()
        actions.trackNotMe()
        // Records the not-me decision for this offer before going back; onDecline does the same
        // with QUICK_SCREEN_DECLINE.
        sypi.preFillManager.recordDecision(SypiApprovalData.ApplyDecision.QUICK_SCREEN_NOT_ME, prefillData)
        sypi.navigationController.goBack()
    }

    fun onClose() {
        sypi.analyticsService.newEventWithLabels("apply", "apply navigation", "tap close").setDimensions12("quickscreen").send()
        sypi.navigationController.goBack()
    }

    fun onContinue() {
        sypi.analyticsService.newEventWithLabels("apply", "quickscreen pre-approval", "tap continue").send()
        actions.trackContinue()
        proceed()
    }

    fun onDecline() {
        sypi.analyticsService.newEventWithLabels("apply", "quickscreen pre-approval", "tap decline").send()
        actions.trackDecline()
        sypi.preFillManager.recordDecision(SypiApprovalData.ApplyDecision.QUICK_SCREEN_DECLINE, prefillData)
        sypi.navigationController.goBack()
    }

    fun onOfferDetails() {
        sypi.analyticsService.newEventWithLabels("apply", "quickscreen pre-approval offer", "tap for details").send()
        sypi.dataCleaner.show(OfferDetailsBottomSheet(), "offerDetails")
    }

    fun onTerms() {
        sypi.analyticsService.newEventWithLabels("apply", "quickscreen pre-approval terms and conditions", "tap").send()
        val title = sypi.styleService.getRef("apply", "quickScreen", "termsScreenTitle").value
        // The terms page URL comes from the asset tied to overrideAcceptanceId. The PDF controller
        // is pushed on top of this screen.
        val termsPageUrl = sypi.getAssetUrl(prefillData.overrideAcceptanceId)
        val controller = SharePdfItem(sypi, title, termsPageUrl)
        sypi.navigationController.push(controller)
    }

    fun onBackPressed() {
        sypi.analyticsService.newEventWithLabels("apply", "apply navigation", "tap back").setDimensions12("quickscreen").send()
        sypi.navigationController.goBack()
    }

    private fun trackScreen(analytics: MetricsTracker) {
        analytics.newScreenView("apply quickscreen")
            .setDimensions12("quickscreen")
            .setApplyPrefilled(prefillData.isPrefilled)
            .send()
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null)
        toolbarControl.addMenuItem("Close", R.drawable.sypi_apply_icon_close, MenuItem.OnMenuItemClickListener { item ->
            onClose()
            true
        })
    }

    fun proceed() {
        // Shown here and hidden only inside the UI callback below, after navigateNext has run.
        sypi.navigationController.showProgress()
        // The availability check runs off the UI thread and navigation is posted back to it.
        // hideProgress is called on the UI thread right after navigateNext.
        sypi.postBackground {
            val isPayfoneEligible = payfoneService.isPayfoneAvailable()
            sypi.runOnUiThread {
                navigateNext(isPayfoneEligible)
                sypi.navigationController.hideProgress()
            }
        }
    }

    fun navigateNext(isPayfoneEligible: Boolean) {
        // The acceptance is recorded whatever payfone reports. The single operation built here
        // targets APPLY with either the payfone flow or a profile page.
        sypi.preFillManager.onOfferAccepted(prefillData)
        val navigationBuilder = OperationList.OperationListBuilder()
        if (isPayfoneEligible) {
            val flow = PayfoneEligibilityController(sypi, prefillData)
            navigationBuilder.addPopAllThenViewControl(NavigationTarget.APPLY, flow)
        } else {
            navigationBuilder.addPopAllThenViewControl(NavigationTarget.APPLY, ApplyProfilePage(sypi))
        }
        sypi.navigationController.navigate(navigationBuilder.build())
    }

    fun formatAddress(data: AcceptanceDetails): SpannableStringBuilder {
        // For example, first "Ana", last "Lee", address1 "1 Main St", blank address2, city
        // "Austin", state "TX", zip "78701" and phone "555" give "Ana Lee\n1 Main St\nAustin, TX
        // 78701\n555" with "Ana Lee" in bold. Blank parts are skipped along with their separators,
        // while a blank lastName is kept as is.
        val firstName = if (data.firstName.isNullOrBlank()) "" else data.firstName + " "
        val lastName = data.lastName ?: ""
        val name = firstName + lastName

        val city = if (data.city.isNullOrBlank()) "" else data.city + ", "
        val state = if (data.state.isNullOrBlank()) "" else data.state + " "
        val zip = data.zipCode ?: ""
        val cityState = city + state + zip

        val address1 = if (data.address1.isNullOrBlank()) "" else data.address1 + "\n"
        val address2 = if (data.address2.isNullOrBlank()) "" else data.address2 + "\n"
        val address = (if (name.isBlank()) "" else name + "\n") +
                address1 +
                address2 +
                (if (cityState.isBlank()) "" else cityState + "\n") +
                data.primaryPhone

        // Strip trailing newlines, spaces and commas
        var normalized = address
        // Removes separators left by missing trailing parts; for example, an empty phone leaves
        // "...78701\n", and the newline is dropped.
        while (normalized.isNotEmpty() && (normalized.last() == '\n' || normalized.last() == ' ' || normalized.last() == ',')) {
            normalized = normalized.dropLast(1)
        }

        val spannable = SpannableStringBuilder(normalized)
        // Guards the bold span. With first "Ana", a null last name and nothing else (empty phone),
        // name is "Ana " but the trimmed text is "Ana". That text is shorter than name, so no bold
        // is applied.
        if (normalized.isNotEmpty() && normalized.length >= name.length) {
            spannable.setSpan(
                    StyleSpan(Typeface.BOLD), 0, name.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    fun formatSubtitle(data: AcceptanceDetails, styleService: ConfigManager2): String {
        val subtitlePropertyText = styleService.getRef("apply", "quickScreen", "subtitle")
        val productName = styleService.getProductNameForProductType(data.productType)
        // Every occurrence of the item's own key inside its value is replaced by the product name
        // for data.productType; a value without the key comes back unchanged.
        return subtitlePropertyText.value.replace(subtitlePropertyText.key, productName)
    }

    override fun isCloseEnabled(): Boolean = true

    override fun isBackEnabled(): Boolean = true
}
