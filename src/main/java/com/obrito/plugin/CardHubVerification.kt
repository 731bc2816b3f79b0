/*
 * Runs CVV- or SSN-based verification before opening the card hub, and registers each instance
 * with the EventBus when it is created. Success and redirect responses both go to
 * handleVerifyResponse, which parses a digital card from the response. A parsed card is stored in
 * the card store and the card hub is shown under the account target. Without a card, the flow pops
 * back to the account root and shows a generic error. While onDismiss3 is navigating back,
 * inProgress stays set, so canDismiss refuses dismissal.
 */
package com.obrito.plugin

import com.obrito.plugin.digitalcard.models.DigitalCard

class CardHubVerification(sypi: PlugInCore, eligibilityService: FingerprintStore, cvvDefault: Boolean
) : BaseVerificationPresenter2(sypi, eligibilityService, cvvDefault), EventBus.EventListener, NavigationListener {

    override fun getScreenName() = "card hub"
    override fun getFlowName() = "card hub"

    override fun bindView(toolbarControl: ToolbarController) = super<BaseVerificationPresenter2>.bindView(toolbarControl)

    /**
     * Runs for each new instance.
     */
    init {
        EventBus.register(this)
    }

    /**
     * True only while onDismiss3 is running onDismissed; canDismiss returns its negation.
     */
    var inProgress = false
    var handled: Boolean = false

    override fun onSuccessResponse(r: WalletApiResult) {
        handleVerifyResponse(r)
    }

    override fun onRedirectResponse(r: WalletApiResult) {
        handleVerifyResponse(r)
    }

    override fun canDismiss(): Boolean {

        val isLoading = inProgress

        return !isLoading
    }

    /**
     * For example, in CVV mode this builds "card hub verify cvv"; otherwise it ends in "ssn".
     */
    override fun buildVerifyLabel() = "${getFlowName()} verify " + if (cvvMode) "cvv" else "ssn"

    override fun buildDialogOptions(): VerificationView.VerificationTexts {
        return VerificationView.loadStrings(context.styleService)
    }

    /**
     * Pops the navigation stack back to the account root.
     */
    override fun onDismissed() {
        context.screenController.showPayload(
            OperationList.OperationListBuilder()
                .addPopToRoot(NavigationTarget.ACCOUNT)
                .build()
        )
    }

    /**
     * Builds an eligibility token from the encrypted CVV and date of birth and sends it
     * synchronously, returning the wrapped result.
     */
    override fun requestCvv(isMagicNumber: Boolean, encryptedCvv: String, encryptedDob: String): WalletApiResult {

        val request = VirtualTokenFactory.createCvvDobEligibilityToken(encryptedCvv, encryptedDob)

        return WalletApiResult.fromRequest(request)
    }

    /**
     * Same as requestCvv, but the token is built from the encrypted SSN and ZIP.
     */
    override fun requestSsn(isMagicNumber: Boolean, encryptedSsn: String, encryptedZip: String): WalletApiResult {

        val request = VirtualTokenFactory.createSsnZipEligibilityToken(encryptedSsn, encryptedZip)

        return WalletApiResult.fromRequest(request)
    }

    override fun onDismiss3() {
        // Block dismissal while navigating back to the account screen
        inProgress = true

        onDismissed()

        inProgress = false
    }

    /**
     * The card is stored before the card hub presenter is shown, so the presenter can read it from
     * the card store.
     */
    fun handleVerifyResponse(response: WalletApiResult) {
        val card = CardParser.parseDigitalCard(response)

        if (card != null) {
            // Store the digital card
            context.cardStore().digitalCard = card

            // Show card hub screen
            val nav = context.screenController
            nav.showModelWithContent(NavigationTarget.ACCOUNT, CardHubPresenter(context))
        } else {
            onDismissed()
            MessageDialogs.showGenericError()
        }
    }
}
