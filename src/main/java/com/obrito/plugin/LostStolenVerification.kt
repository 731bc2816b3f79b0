/*
 * A one-time-code verification flow for reporting a lost or stolen card, shown as an empty
 * FrameLayout whose creation immediately starts submit(). It registers with EventBus when
 * constructed, and on the "lost stolen otp" event it shows LostStolenControl under the account
 * target. Responses with an empty customerServicePhone go to the delegate. Code 300 with action
 * "account" opens a contact-us dialog, and anything else goes to the parent handler and then
 * LostStolenControl. Manual verification sends an analytics event and shows
 * LostOrStolenVerifyControl, while code requests pass the encrypted values to the delegate.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.obrito.plugin.otp.OtpRequests

class LostStolenVerification(sypi: PlugInCore, val style: LostStolenStyles, val delegate: LostStolenReporter2) :
    OtpFlow(sypi, FingerprintStore()),
    ViewFactory2, DefaultToolbarHost,
    EventBus.EventListener
{ init { EventBus.register(this) }

    // Submission starts as a side effect of building the view, so each createView call triggers a
    // submit.
    override fun createView(context: Context) : View { submit() ; return FrameLayout(context) }
    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null as Drawable?)
        style.screenTitle.applyTo(toolbarControl.toolbar)
    }

    fun isSkippable() = false

    override fun isLoading() = super<OtpFlow>.isLoading()

    override fun getBiometricTitle() = "Manual Verification"

    override fun getBiometricSubtitle() = "Verify to lost or stolen card"

    override fun getEventCategory() = "lost or stolen card"
    override fun getOtpListener() = OtpRequests.OtpRequestType.LOST_STOLEN

    // Adds the profile id and fingerprint, then blocks the calling thread until the response
    // arrives.
    override fun requestResponse() = host.createRequest("report_lost_stolen_evaluate_risk").apply { enableProfileId(); addFingerprint() }.blockAndGetSyfResponse()

    // A response with an empty customerServicePhone is handed to the delegate and reported as
    // handled; any other response returns false.
    override fun isResponseHandled(response: WalletApiResult) = if (response.customerServicePhone.isEmpty())
    {
        delegate.submitResponse(host, response)
        true
    }
    else false

    override fun requestOtpCodeFallback(encryptedSsn: String, encryptedZip: String) =
        delegate.reportLostStolenWithSsnZip(host, encryptedSsn, encryptedZip)

    override fun requestOtpCode(encryptedCvv: String, encryptedDob: String) =
        delegate.reportLostStolenWithCvvDob(host, encryptedCvv, encryptedDob)

    override fun proceedWithoutBiometric(cvc: Boolean)
    {
        // The cvc flag picks the "verify cvv" event name, otherwise "verify ssn", and is passed on
        // to the next screen.
        if (cvc) host.pluginConfig.createEvent("lost or stolen card verify cvv").send()
        else host.pluginConfig.createEvent("lost or stolen card verify ssn").send()

        host.screenController.showContent(LostOrStolenVerifyControl(host, cvc, delegate))
    }

    override fun onSubmitFailed()
    {
        super.onSubmitFailed()
        // After the parent's failure handling, the navigation stack pops back to the
        // LostStolenControl tag under the account target.
        host.screenController.showPayload(OperationList.OperationListBuilder().addPopToTag(NavigationTarget.ACCOUNT, LostStolenControl::class.java.simpleName).build())
    }

    override fun onEvent(event: Any?, args: Array<out Any?>?)
    {
        if ("lost stolen otp" == event)
            host.screenController.showModelWithContent(NavigationTarget.ACCOUNT, LostStolenControl(host))
    }

    override fun onResponseReceived(ij1: WalletApiResult?)
    {
        if (ij1 != null && ij1.codeAsInt == 300 && ij1.action == "account")
        {
            // The last argument is the same "lost stolen otp" string that onEvent listens for.
            MessageDialogs.showContactUsDialog(host.pluginConfig, getEventCategory(), ij1.customerServicePhone, ij1.message, "lost stolen otp")
        }
        else
        {
            // A null response also lands here.
            super.onResponseReceived(ij1)

            host.screenController.showModelWithContent(NavigationTarget.ACCOUNT, LostStolenControl(host))
        }
    }
}
