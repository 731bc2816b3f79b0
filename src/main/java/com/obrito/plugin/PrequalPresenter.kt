/*
 * Drives a prequal eligibility screen. createView builds the view, makes this presenter its
 * listener, binds styles, loads a banner and records a screen view. Taps send analytics events and
 * then open a URL, show a sheet or change the APPLY flow. continueWithSsn shows loading and runs
 * checkSsn in the background, which builds a last-four-SSN request, parses the reply and compares
 * names with sypi.preFillData. A match goes to PrequalVerifyController, a mismatch to a profile
 * page, and missing data or an error to showPrefillError.
 */
package com.obrito.plugin

import android.content.Context
import android.text.TextUtils
import android.view.MenuItem
import com.obrito.plugin.utility.SypiLog
import java.lang.ref.WeakReference

class PrequalPresenter(private val sypi: PlugInCore) : ViewFactory2, CardBinder, Dismissible {
    /**
     * Weak so this presenter does not keep a discarded view alive; loadBanner returns early once
     * the view has been collected.
     */
    private var viewRef = WeakReference<PrequalEligibilityView?>(null)
    /**
     * Cleared by applyManually; from then on trackView sends nothing, so a later createView
     * records no prequal screen view.
     */
    private var prefillTrackingPending = true
    private val payfoneService: WalletEligibilityManager = sypi.payfoneService
    private val analyticsService: MetricsTracker = sypi.analyticsService
    private val styleService: ConfigManager2 = sypi.styleService

    override fun createView(context: Context): PrequalEligibilityView {
        val view = instantiateView(context)
        // Detaches the previous view so it no longer reports to this presenter. The reference is
        // swapped before loadBanner runs because loadBanner reads viewRef.
        viewRef.get()?.setListener(null)
        viewRef = WeakReference(view)
        view.setListener(this)
        val companyName = sypi.styleService.companyName
        view.bind(sypi.styleService, companyName)
        loadBanner()
        trackView()
        return view
    }

    fun instantiateView(context: Context): PrequalEligibilityView {
        return PrequalEligibilityView(context)
    }

    override fun dismiss() {
        onDestroy()
    }

    private fun onDestroy() {
        // no-op
    }

    fun openOfferDetails() {
        sypi.dataCleaner.show(PrequalOfferAnalytics(analyticsService), "offerDetails")
        analyticsService.newEventWithLabels("apply", "prequal eligibility", "tap offer details").send()
    }

    fun applyManually() {
        // Opts out of payfone before replacing the APPLY flow with a profile page built without
        // form data.
        payfoneService.optOut()
        prefillTrackingPending = false
        analyticsService.newEventWithLabels("apply", "prequal eligibility", "tap fill manually").send()
        sypi.navigationController.replaceFlow(NavigationTarget.APPLY, ApplyProfilePage(sypi))
    }

    fun openPrivacyPolicy() {
        analyticsService.newEvent()
            .setHitType(TrackingEvent.HitType.Event)
            .setEventCategory("apply")
            .setEventAction("prequal eligibility")
            .setEventLabel("tap privacy policy")
            .send()
        val privacyUrl = styleService.getBusinessRules().getLink("applyPrivacy")
        ViewAccessibility.openUrl(privacyUrl)
    }

    fun openCreditTerms() {
        analyticsService.newEventWithLabels("apply", "prequal eligibility", "tap credit terms & conditions").send()
        val termsUrl = sypi.preFillManager.creditTermsUrl
        ViewAccessibility.openUrl(termsUrl)
    }

    fun loadBanner() {
        val bannerService = sypi.bannerService
        val banner = bannerService.searchBanners("prequal_eligibility", null, true)
        // The banner search runs before this check, so it happens even when the view is gone. A
        // null banner passes null to both the image URL and the content description.
        val view = viewRef.get() ?: return
        val topBanner = view.getTopBanner() ?: return
        ImageLoader.loadImage(banner?.getImageUrl(), topBanner)
        topBanner.contentDescription = banner?.getAccessibilityLabel()
    }

    fun openOnlineUsageAgreement() {
        analyticsService.newEventWithLabels("apply", "prequal eligibility", "tap online usage agreement").send()
        val agreementUrl = styleService.getBusinessRules().getLink("internetPrivacyPolicy")
        ViewAccessibility.openUrl(agreementUrl)
    }

    fun trackView() {
        if (!prefillTrackingPending) return
        val data = sypi.preFillData
        sypi.analyticsService.newScreenView("apply prequal eligibility")
            .setDimension1("prequal")
            .setDimension2("prequal")
            .setPromoRef("1")
            .setApplyPrefilled(data != null)
            .send()
    }

    fun continueWithSsn(ssn: String) {
        // An empty SSN is ignored without any feedback. Otherwise loading is shown, and checkSsn,
        // run through postBackground, ends it on every path via proceedWithData, showPrefillError
        // or the mismatch branch.
        if (TextUtils.isEmpty(ssn)) return
        analyticsService.newEventWithLabels("apply", "prequal eligibility", "tap continue").send()
        sypi.navigationController.showLoading("")
        sypi.postBackground { checkSsn(ssn) }
    }

    fun proceedWithData(data: ApplyFormData) {
        val verifyController = PrequalVerifyController(sypi)
        // The form is filled before the controller enters the flow; hideLoading then closes the
        // indicator that continueWithSsn opened.
        verifyController.updateForm(data)
        sypi.navigationController.replaceFlow(NavigationTarget.APPLY, verifyController)
        sypi.navigationController.hideLoading()
    }

    fun showPrefillError() {
        // The no-match event is sent only when prefill data exists. The profile page is pushed
        // rather than swapped in, and alert 1 shows the text stored under
        // apply/prequal/prefillError.
        if (sypi.preFillData != null) {
            analyticsService.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("apply")
                .setEventAction("prequal sdp data matching")
                .setApplyPrefilled(true)
                .setEventLabel("no match")
                .send()
        }
        sypi.navigationController.hideLoading()
        val errorText = styleService.getRef("apply", "prequal", "prefillError").value
        val formListener = ApplyProfilePage(sypi)
        sypi.navigationController.push(formListener)
        sypi.navigationController.showAlert(1, errorText)
    }

    fun checkSsn(ssn: String) {
        payfoneService.checkEligibility()
        val request = payfoneService.buildLastFourSsnRequest(ssn)
        // A missing request, no parsed payfone data, or any thrown error all end in
        // showPrefillError. Parsed data with no prefill data goes straight to verification. When
        // both are present, the names decide between merging and the profile page.
        if (request == null) {
            showPrefillError()
            return
        }
        try {
            val response = request.executeRequest()
            val payfoneData = payfoneService.parseUserInfo(response)
            val prefillData = sypi.preFillData
            if (payfoneData == null || prefillData == null) {
                if (payfoneData != null) {
                    proceedWithData(payfoneData)
                    return
                }
            } else {
                // trim { it <= ' ' } drops leading and trailing characters up to and including
                // space, control characters too, and case is ignored, so " Ana" and "ANA" match.
                // First and last names must both match.
                val namesMatch =
                    payfoneData.firstName.trim { it <= ' ' }.equals(prefillData.firstName.trim { it <= ' ' },
                        ignoreCase = true) &&
                        payfoneData.lastName.trim { it <= ' ' }.equals(prefillData.lastName.trim { it <= ' ' },
                            ignoreCase = true)
                if (!namesMatch) {
                    analyticsService.newEvent()
                        .setHitType(TrackingEvent.HitType.Event)
                        .setEventCategory("apply")
                        .setEventAction("prequal sdp data matching")
                        .setApplyPrefilled(false)
                        .setEventLabel("no match")
                        .send()
                    sypi.navigationController.replaceFlow(NavigationTarget.APPLY, ApplyProfilePage(sypi))
                    sypi.navigationController.hideLoading()
                    return
                }
                // The merged form starts as a copy of the prefill data and then takes in the
                // payfone data. It is marked as a mobile phone with consent set before
                // verification.
                val mergedData = ApplyFormData(prefillData)
                mergedData.mergeFrom(payfoneData)
                mergedData.setIsMobilePhone(true)
                mergedData.consentFlag = true
                analyticsService.newEvent()
                    .setHitType(TrackingEvent.HitType.Event)
                    .setEventCategory("apply")
                    .setEventAction("prequal sdp data matching")
                    .setApplyPrefilled(true)
                    .setEventLabel("match")
                    .send()
                proceedWithData(mergedData)
                return
            }
        } catch (throwable: Throwable) {
            // After logging, control falls through to showPrefillError, which also hides the
            // loading indicator.
            SypiLog.logStackTrace(throwable)
        }
        showPrefillError()
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null)
        // The close action sends its event and exits the navigation controller; returning true
        // marks the click as handled.
        toolbarControl.showCloseButton(MenuItem.OnMenuItemClickListener { item ->
            analyticsService.newEventWithLabels("apply", "apply navigation", "tap close")
                .setDimensions12("prequal")
                .send()
            sypi.navigationController.exit()
            true
        })
    }

    override fun isBackEnabled(): Boolean {
        return true
    }
}
