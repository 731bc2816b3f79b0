/*
 * Drives the prequalification additional-details form. It builds and fills the view, wires the
 * toolbar, and sends analytics events for taps. When the user continues, it sends the prequal
 * request in the background and opens one of four result screens. Use the constructor that takes
 * sypi: the no-argument one leaves sypi and otpHandler unset. userInfo must be set through
 * setUserInfo or setBoolFlag before createView, because it is lateinit.
 */
package com.obrito.plugin

import android.content.Context
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import java.lang.ref.WeakReference

class PrequalApplyPresenter() : ViewFactory2, CardBinder, Dismissible {

    private lateinit var userInfo: ApplyFormData

    private var emailEmpty = false

    /**
     * A weak reference lets the view be collected while the presenter lives on.
     */
    private var viewRef = WeakReference<PrequalDetailsView>(null)

    private lateinit var sypi: PlugInCore

    private lateinit var otpHandler: PrequalOfferResponseHandler

    constructor(sypi: PlugInCore) : this() {
        this.sypi = sypi
        otpHandler = PrequalOfferResponseHandler(sypi)
    }

    /**
     * Always claims back presses, so the toolbar handlers below decide what back does.
     */
    override fun isBackHandled(): Boolean = true

    private fun trackBackNavigation() {
        sypi.pluginConfig.trackEvent("apply", "apply navigation", "tap back")
            .setDimension1("prequal")
            .setDimension2("prequal")
            .send()
    }

    /**
     * Detaches the old view before keeping the new one, so an old view no longer calls back into
     * this presenter.
     */
    override fun createView(context: Context): PrequalDetailsView {
        val view = buildDetailsView(context)
        viewRef.get()?.attachControl(null)
        viewRef = WeakReference(view)
        view.attachControl(this)
        view.populateForm(userInfo)
        view.bindContent(sypi.styleService)
        sypi.pluginConfig.trackEvent("apply prequal additional details")
                .setDimensions12("prequal")
                .setPromoRef("3")
                .setApplyPrefilled(sypi.preFillData != null)
                .send()
        return view
    }

    fun buildDetailsView(context: Context): PrequalDetailsView {
        return PrequalDetailsView(context)
    }

    /**
     * Dismissing only records a back-navigation event and changes no screen.
     */
    override fun dismiss() {
        trackBackNavigation()
    }

    /**
     * Saves the form data, hides the current screen, and runs the request off the caller. Results
     * are checked in order: success, then an OTP redirect that has a response body, then no offer,
     * with key_code falling back to an empty string, and otherwise the failure screen. onStart
     * runs after every branch.
     */
    fun setUserInfo(values: ApplyFormData) {
        userInfo = values
        sypi.preFillManager.setMemberData(userInfo)
        sypi.pluginConfig.trackEvent("apply",
                "prequal eligibility additional details", "tap continue").send()
        sypi.screenController.onHide()
        sypi.postBackground {
            val prequalResponse = PrequalRequests(sypi).requestPrequalInit(userInfo)
            if (prequalResponse.isApiCallSuccessful()) {
                sypi.screenController.showContent(PrequalOfferPresenter(sypi, prequalResponse))
            } else if (prequalResponse.isOtpRedirect() && prequalResponse.syfResponse != null) {
                otpHandler.onOtpResponse(prequalResponse.syfResponse!!)
            } else if (prequalResponse.isNoPreQualOfferCase()) {
                sypi.screenController.showContent(NoOfferPrequalPresenter(sypi,
                        prequalResponse.key_code ?: ""))
            } else {
                val action = PrequalOfferFailureAction(sypi)
                sypi.screenController.showContent(action)
            }
            sypi.screenController.onStart()
        }
    }

    /**
     * Wraps the given data in a new ApplyFormData and records whether the email is null or empty.
     */
    fun setBoolFlag(info: ApplyFormData?) {
        userInfo = ApplyFormData(info)
        sypi.preFillManager.setMemberData(userInfo)
        emailEmpty = TextUtils.isEmpty(userInfo.emailAddress)
    }

    fun trackConsentTap() {
        sypi.pluginConfig.trackEvent("apply",
                "prequal eligibility additional details", "tap consent to electronic communications")
                .setDimensions12("prequal")
                .send()
        // The consent link is a business-rule constant opened as a URL.
        val url = sypi.styleService.businessRules.getConstant("electronicConsent")
        ViewAccessibility.openUrl(url)
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.setNavigationClickListener(View.OnClickListener { v -> onBackClicked(v) })
        toolbarControl.addMenuItem("Close", R.drawable.sypi_apply_icon_close) { item -> onCloseSelected(item) }
    }

    private fun onBackClicked(view: View) {
        sypi.screenController.onBackPressed()
    }

    /**
     * Clears prefill state before leaving. A host app closes the activity; otherwise the apply
     * section is shown. It returns true to mark the menu item handled.
     */
    private fun onCloseSelected(item: MenuItem): Boolean {
        val pfm = sypi.preFillManager
        pfm.trackCloseNavigation("prequal")
        pfm.clearState()
        if (Analytics.AnalyticsAppType.HOST_APP == Analytics.getInstance().appType) {
            sypi.screenController.finishActivity()
        } else {
            sypi.screenController.showPayload(OperationList.OperationListBuilder()
                    .addToSection(NavigationTarget.APPLY)
                    .build())
        }
        return true
    }

    fun trackStatementPreference(value: Boolean) {
        // false records a paper choice and true an electronic one.
        val action = if (!value) "tap paper" else "tap electronic"

        sypi.pluginConfig.trackEvent("apply", "select statement preference", action)
                .setDimension1("prequal")
                .setDimension2("prequal")
                .send()
    }
}
