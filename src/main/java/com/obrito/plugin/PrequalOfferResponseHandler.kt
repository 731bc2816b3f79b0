/*
 * Drives the prequalification flow around a one-time-passcode step. As the OTP listener, it shows
 * the delivery-method and code-entry screens on the APPLY target, then parses the server's init
 * response. An offer goes to PrequalOfferPresenter. Otherwise routeInitResponse chooses the
 * declined flow, the no-offer screen with the response's key code, or a generic failure screen.
 * The declined path and onClose both null out the prefill manager's member data, so anything that
 * still needs that data must read it before either runs.
 */
package com.obrito.plugin

import com.google.gson.Gson
import com.dratara.sdk.utility.UiThreadUtil
import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods
import com.obrito.plugin.otp.OtpPresenter
import com.obrito.plugin.otp.OtpVerifyPresenter
import com.obrito.plugin.otp.OtpRequests

class PrequalOfferResponseHandler(private val sypi: PlugInCore): LoginController.OtpListener {

    override fun onOtpResponse(syfResponse: WalletApiResult) {
        val result = OtpRequests.parseMethods(syfResponse)
        sypi
            .screenController
            .showScreen(
                NavigationTarget.APPLY,
                OtpPresenter(
                    this,
                    sypi,
                    result,
                    OtpRequests.OtpRequestType.PREQUAL)
            )

        // Refreshes the screen controller 100 ms after the OTP screen is shown, posted through
        // UiThreadUtil.
        UiThreadUtil.postDelayed({ sypi.screenController.refresh() }, 100)
    }

    fun startDeclinedFlow(syfResponse: WalletApiResult) {
        val prefillManager = sypi.preFillManager
        val oldMemberData = prefillManager.memberData
        // The member data is captured here before it is nulled below, so the decision, member-type
        // and banner updates still receive the prior values.
        val approvalResult = ApprovalResult(syfResponse, oldMemberData)

        prefillManager.notifyDecision(approvalResult)
        prefillManager.updateMemberType(oldMemberData)
        prefillManager.updateBanner(approvalResult)
        prefillManager.memberData = null
        prefillManager.clearDataSharePref()

        // One navigation first pops APPLY back to its root and then pushes a ContinueFlowStep that
        // carries the decision.
        val nav = OperationList.OperationListBuilder().apply {
            addPopToRoot(NavigationTarget.APPLY)
            addToViewControl(NavigationTarget.APPLY, ContinueFlowStep(sypi, approvalResult))
        }

        sypi.screenController.navigate(nav.build())
    }

    override fun showOtpEntry(
        methods: OtpPhoneAndDeliveryMethods,
        resendHidden: Boolean
    ) {
        sypi.screenController.showScreen(
            NavigationTarget.APPLY,
            OtpVerifyPresenter(
                this,
                sypi,
                methods,
                resendHidden,
                OtpRequests.OtpRequestType.PREQUAL)
        )
    }

    override fun onClose() {
        // Member data is dropped before leaving. Then APPLY is popped to its root and the LOGIN
        // section is shown.
        sypi.preFillManager.memberData = null
        val nav = OperationList.OperationListBuilder()
            .addPopToRoot(NavigationTarget.APPLY)
            .addToSection(NavigationTarget.LOGIN)

        sypi.screenController.navigate(nav.build())
    }

    override fun handleResponse(syfResponse: WalletApiResult) {
        // Starts from an empty response, so a parse failure still leaves an object that has
        // parsingError set and no syfResponse attached.
        var response = PrequalInitResponse()

        try  {
            val gson = Gson()
            response = gson.fromJson(
                syfResponse.rawJson,
                PrequalInitResponse::class.java
            )
            response.syfResponse = syfResponse
        } catch (e: Exception) {
            response.parsingError = "Couldn't parse \"onOTPResponse\" response. Error: $e"
        }

        // A parsed response and one that failed to parse both reach this check.
        if(response.isPrequalOffer()) {
            sypi.screenController.navigate(
                    PrequalOfferPresenter(sypi, response)
            )
        }
        else {
            routeInitResponse(response, syfResponse)
        }
    }

    override fun getTitle(): String {
        return ""
    }

    fun routeInitResponse(response: PrequalInitResponse, syfResponse: WalletApiResult) {

        // The order matters: a fraud, decline or referral outcome is checked first, then a client
        // error, and anything else falls to the failure action.
        if (response.isFraudDeclinedReferred()) {

            startDeclinedFlow(syfResponse)
            return
        }

        if(response.isClientError()) {
            // A null key code is passed on as an empty string.
            val keyCode = response.key_code
            sypi.screenController.navigate(
                    NoOfferPrequalPresenter(sypi, keyCode?:"")
            )
            return
        }

            // Any response that is neither declined nor a client error ends on the generic failure
            // action.
            sypi.screenController.navigate(
                    PrequalOfferFailureAction(sypi)
            )
    }

    override fun showDeliveryMethods(methods: OtpPhoneAndDeliveryMethods) {
        sypi.screenController.showScreen(
            NavigationTarget.APPLY,
            OtpPresenter(
                this,
                sypi,
                methods,
                OtpRequests.OtpRequestType.PREQUAL)
        )
    }
}
