/*
 * Runs the card hub verification on top of OtpFlow. Each request comes from VirtualTokenFactory
 * and is kept in currentRequest so that cancel can abort it. The canceled flag then silences
 * errors and makes isResponseHandled swallow every later response. The flow registers with
 * EventBus when created, and a "card hub otp" event pops navigation back to the account root.
 * submit fetches the risk response on BackgroundExecutor and hands it to handleResponse on the UI
 * thread.
 */
package com.obrito.plugin

import com.dratara.sdk.utility.UiThreadUtil
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods
import com.obrito.plugin.otp.OtpRequests

internal class ManualVerificationFlow(
        sypi: PlugInCore,
        eligibilityService: FingerprintStore) : OtpFlow(sypi, eligibilityService), EventBus.Listener {

    /**
     * Holds the most recent request from requestResponse, requestOtpCode or
     * requestOtpCodeFallback, so that cancel targets whichever one is in flight.
     */
    private var currentRequest: SyfRequest2? = null
    /**
     * Copied into each verification screen's handled flag.
     */
    private var verifyRequired: Boolean = false
    private var canceled: Boolean = false

    init {
        EventBus.register(this)
    }

    override fun getOtpListener() = OtpRequests.OtpRequestType.CARD_HUB

    override fun getEventCategory() = "card hub"

    override fun onCancelled() {
        host.screenController().showPayload(OperationList.OperationListBuilder()
                .addPopToRoot(NavigationTarget.ACCOUNT)
                .build())
    }

    override fun showError(error: String) {
        // After cancel, errors are dropped, and the screen is neither dismissed nor sent an error.
        if (canceled) {
            return
        }
        super.showError(error)
        host.screenController().dismiss()
    }

    override fun requestResponse(): WalletApiResult {
        val request = VirtualTokenFactory.createEvaluateRiskToken()
        currentRequest = request
        return WalletApiResult.fromRequest(request)
    }

    override fun submit() {
        BackgroundExecutor.execute {
            val response = requestResponse()
            UiThreadUtil.post {
                handleResponse(response)
            }
        }
    }

    override fun onResponseReceived(response: WalletApiResult) {
        val status = response.statusCode
        when {
            // A 300 status with action "account" shows a contact-us dialog tagged "card hub otp",
            // the same string that onEvent matches. The card hub is not opened in this case.
            status != null && status == 300 && response.action == "account" -> {
                val config = host.pluginConfig
                MessageDialogs.showContactUsDialog(config,
                        "otp passcode",
                        response.customerServicePhone,
                        response.message,
                        "card hub otp")
            }
            else -> {
                // For every other response, the base handling runs first, and then the card hub
                // opens modally under the account target.
                super.onResponseReceived(response)
                host
                        .screenController()
                        .showModelWithContent(NavigationTarget.ACCOUNT, CardHubPresenter(host))
            }
        }
    }

    override fun proceedWithoutBiometric(cvv: Boolean) {
        // Stops the current screen before the CVV or SSN entry screen replaces it.
        host.screenController().onStop()
        val screen = buildVerificationScreen(cvv)
        host.screenController().showContent(screen)
        val config = host.pluginConfig
        if (cvv) {
            config.newScreenView("card hub verify cvv").send()
        } else {
            // Only the SSN screen view carries the extra value "2".
            config.newScreenView("card hub verify ssn").withValue("2").send()
        }
    }

    override fun onEvent(type: Any?, args: Array<out Any?>?) {
        if ("card hub otp" == type) {
            // we are going to the account view
            host.screenController().showPayload(OperationList.OperationListBuilder()
                    .addPopToRoot(NavigationTarget.ACCOUNT)
                    .build())
        }
    }

    override fun requestOtpCode(encryptedCvv: String, encryptedDob: String): WalletApiResult {
        // The CVV and date-of-birth path. Storing the request lets cancel abort it.
        val request = VirtualTokenFactory.createCvvDobEligibilityToken(encryptedCvv, encryptedDob)
        currentRequest = request
        return WalletApiResult.fromRequest(request)
    }

    override fun requestOtpCodeFallback(encryptedSsn: String, encryptedZip: String): WalletApiResult {
        // The SSN and ZIP fallback path, also stored for cancel.
        val request = VirtualTokenFactory.createSsnZipEligibilityToken(encryptedSsn, encryptedZip)
        currentRequest = request
        return WalletApiResult.fromRequest(request)
    }

    override fun getBiometricTitle() = "Manual Verification"

    override fun getBiometricSubtitle() = "Verify to access Card Hub"

    fun buildVerificationScreen(hasCvv: Boolean): CardHubVerification {
        val screen = CardHubVerification(host, storedCredentials, hasCvv)
        screen.handled = verifyRequired
        return screen
    }

    override fun isResponseHandled(response: WalletApiResult): Boolean {
        // Checked first, so a late response after cancel is treated as handled and shows nothing.
        if (canceled) {
            return true
        }
        if (response.action == "card_hub_home") {
            // parse the card
            val store = host.cardStore()
            // If the card cannot be parsed, returning false leaves the response to the caller's
            // other handling.
            val card = CardParser.parseDigitalCard(response) ?: return false
            store.digitalCard = card

            // refresh content with a new one
            host.screenController().showContent(CardHubPresenter(host))
            return true
        }
        // Any response that carries a customer service phone number ends in the contact-us dialog.
        if (response.customerServicePhone.isNotEmpty()) {
            // This calls the private overload below, not the String override, so the canceled
            // check is not repeated here.
            showError(response)
            return true
        }
        return false
    }

    override fun showDeliveryMethods(methods: OtpPhoneAndDeliveryMethods) {
        // Stops the current screen before the base flow shows the delivery methods.
        host.screenController().onStop()
        super.showDeliveryMethods(methods)
    }

    fun cancel() {
        // The flag is set before the request is cancelled, so anything arriving afterwards is
        // ignored by showError and isResponseHandled.
        canceled = true
        currentRequest?.cancel()
    }

    private fun showError(response: WalletApiResult) {
        host.screenController().dismiss()
        MessageDialogs.showContactUsDialog(host.pluginConfig,
                eventCategory,
                response.customerServicePhone,
                response.message,
                null)
    }
}
