/*
 * Presenter for the card hub screen. It builds a CardHubView, binds the stored digital card, and
 * shows or hides the freeze, lost-or-stolen and wallet options from service checks. It keeps only
 * a weak reference to the view. Each user action sends an analytics tap event and then navigates
 * by pushing another presenter, copies the card number, or refetches the card. A refetch calls
 * navigator.onHide and builds the response on BackgroundExecutor. It then posts back to the UI
 * thread, where navigator.onStop runs and handleCardResponse either stores and binds the parsed
 * card or shows an error.
 */
package com.obrito.plugin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dratara.sdk.utility.UiThreadUtil
import java.lang.ref.WeakReference

/**
 * The card hub screen presenter.
 */
class CardHubPresenter(
        private val sypi: PlugInCore
) : ViewFactory2, CardBinder, EventListener, Dismissible, ViewFactory2.ScreenListener {

    /**
     * Assigned in init from sypi. It supplies the card shown at creation and receives the card
     * parsed from a successful fetch.
     */
    private val digitalCardService: DigitalCardManager
    /**
     * Held weakly so the presenter does not keep a discarded view alive. Every later view update
     * goes through getView and is skipped when the reference is empty.
     */
    private var viewRef = WeakReference<CardHubView?>(null)

    private var closeEnabled = true

    private var cardHubView: ManualVerificationFlow? = null

    override fun createView(context: Context): CardHubView {
        val view = buildView(context)

        // Without a stored card, the view is left without card details until a fetch succeeds and
        // handleCardResponse binds one.
        if (this.digitalCardService.getDigitalCard() != null) {
            bindCardView(view)
        }

        trackExpandedState(view.cardDetailsIsExpanded)

        // set styles to view
        view.bindStyles(sypi.getStyleService())
        view.control = this

        if (sypi.getCardFreezeService().isFreezeCardEnabled) {
            view.showFreezeOption()
        }
        else {
            view.hideFreezeOption()
        }

        if (CardParser.isReportLostStolenEnabled(sypi)) {
            view.showLostOrStolenOption()
        }
        else {
            view.hideLostOrStolenOption()
        }

        // There is no hide branch, so when the check fails the view keeps whatever default it has
        // for this option.
        if (EligibilityChecker.isEligibleForPayment(sypi)) {
            view.showAddToWalletOption()
        }

        // Replacing the reference makes asynchronous results, such as banner refreshes and card
        // responses, update the newest view.
        viewRef = WeakReference(view)

        refreshBanner()

        return view
    }

    fun buildView(context: Context): CardHubView {
        return CardHubView(context)
    }

    override fun isToolbarEnabled(): Boolean {
        return closeEnabled
    }

    override fun bindView(toolbarControl: ToolbarController) {

        toolbarControl.setNavigationIcon(null)

        // Bind title
        sypi.getStyleService().getContent("cardHub", "title")
                .applyTo(toolbarControl.getToolbar())

        toolbarControl.showCloseButton()

        val toolbar = toolbarControl.getToolbar()
        val actionMenu = toolbar.actionMenuView
        // showCloseButton must run before this, so that the action menu's first child exists to
        // receive the menuItemClose id. If there is no action menu view, the safe calls skip it.
        val actionMenuItemView = actionMenu?.getChildAt(0)
        actionMenuItemView?.id = R.id.menuItemClose
    }

    override fun dismiss() {
        if (cardHubView != null) {
            cardHubView!!.cancel()
        }
        // Restarts the navigator and then logs the close tap.
        sypi.getNavigator().onStart()

        sypi.getAnalyticsService()
                .newEventWithLabels("card hub",
                        "close card hub screen",
                        "tap")
                .send()
    }

    /**
     * User tapped the copy card number button.
     */
    fun onCopyCardNumber() {
        sypi.getAnalyticsService()
                .newEventWithLabels("card hub",
                        "copy virtual card number",
                        "tap")
                .send()

        val card = digitalCardService.getDigitalCard()
        // If no card is stored, cardNumber is null and the clip is still placed on the clipboard.
        val cardNumber = card?.accountNumber
        val clipboard = sypi.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Card Number", cardNumber)

        clipboard.setPrimaryClip(clip)
        // Confirms the copy with the "copyCardNumberSuccess" text from the style content.
        sypi.getNavigator()
                .showMessage(MessageBar.MessageState(2, sypi.getStyleService()
                        .getContent("cardHub", "copyCardNumberSuccess").getValue(), "card hub",
                        "virtual card number has been copied"))
    }

    fun onGetNewCardNumber() {
        sypi.getAnalyticsService()
                .newEventWithLabels("card hub",
                        "get new virtual card number",
                        "tap")
                .send()

        fetchCardInfo()
    }

    fun onAddToWallet() {
        sypi.getAnalyticsService()
                .newEventWithLabels("card hub",
                        "add card to wallet",
                        "tap")
                .send()

        sypi.getNavigator().push(WalletPresenter(sypi))
    }

    fun onLearnMore() {
        sypi.getAnalyticsService()
                .newEventWithLabels("card hub",
                        "learn more about virtual card",
                        "tap")
                .send()

        showMoreInfoPrompt()
    }

    fun onRefreshCard() {
        sypi.getAnalyticsService()
                .newEventWithLabels("card hub",
                        "refresh virtual card information",
                        "tap")
                .send()
        fetchCardInfo()
    }

    fun onFreezeAccount() {
        sypi.getAnalyticsService()
                .newEventWithLabels("card hub",
                        "freeze account",
                        "tap")
                .send()

        sypi.getNavigator()
                .push(FreezeCardListener(sypi))
    }

    fun onReportLostCard() {
        sypi.getAnalyticsService()
                .newEventWithLabels("card hub",
                        "report lost or stolen card",
                        "tap")
                .send()

        sypi.getNavigator()
                .push(LostStolenControl(sypi))
    }

    /**
     * The argument is the state before the toggle. For example, true logs the "return to virtual
     * card unexpanded view" event and tracks the collapsed screen view.
     */
    fun onToggleExpanded(currentlyExpanded: Boolean) {
        if (currentlyExpanded) {
            sypi.getAnalyticsService()
                    .newEventWithLabels("card hub",
                            "return to virtual card unexpanded view",
                            "tap")
                    .send()
            trackExpandedState(false)
        }
        else {
            sypi.getAnalyticsService()
                    .newEventWithLabels("card hub",
                            "view virtual card number",
                            "tap")
                    .send()
            trackExpandedState(true)
        }
    }

    fun fetchCardInfo() {
        // Paired with the onStop call in applyCardResponse, which runs after the background
        // request finishes.
        sypi.getNavigator().onHide()

        // requestCardInfo runs off the UI thread and posts its result back through UiThreadUtil.
        BackgroundExecutor.execute(Runnable { requestCardInfo(this@CardHubPresenter) })
    }

    // Shows the banner image as the card art.
    fun refreshBanner() {
        val view = getView()

        if (view != null) {
            val banner = sypi.getLocalizer().getDigitalCardBanner()

            // An empty URL is passed when there is no banner or it has no image URL.
            view.setCardArt(banner?.getImageUrl() ?: "")
        }
    }

    fun showMoreInfoPrompt() {
        val message = sypi.getStyleService().getContent("cardHub", "moreInfoPromptMessage").getValue()
        val buttonText = sypi.getStyleService().getContent("cardHub", "moreInfoPromptTitle").getValue()
        val builder = MessageDialogFragment.MessageDialogBuilder(message, "OK").withTitle(buttonText)

        sypi.getDataCleaner()
                .show(builder.bindArguments(OneTimeUseInfoPrompt()),
                        OneTimeUseInfoPrompt::class.java.simpleName)
    }

    override fun getScreenName(): String {
        return "card hub"
    }

    fun trackExpandedState(currentlyExpanded: Boolean) {
        val analytics = sypi.getAnalyticsService()

        if (currentlyExpanded) {
            analytics.newScreenView("card hub with virtual card number display").send()
        }
        else {
            analytics.newScreenView("card hub").send()
        }
    }

    fun handleCardResponse(response: WalletApiResult) {
        val status = response.getStatusCode()

        // If status is any number other than 200, display error msg.
        if (status == null || status != 200) {

            sypi
                    .getAnalyticsService()
                    .newScreenView("card hub with virtual card number unable to display")
                    .setMessage(sypi.getStyleService().getContent("cardHub", "cardInfoFetchError").getValue())
                    .send()

            // An error response may still carry a message and phone number to show the user.
            if (response.getCustomerServicePhone().isNotEmpty()) {
                showResponseMessage(response)
            }
            else {
                // for other errors display default msg
                getView()?.showError()
            }
        }
        else {
            // The card is stored even when the view is gone, so the next createView finds it and
            // binds it.
            val card = CardParser.parseDigitalCard(response)

            digitalCardService.setDigitalCard(card)

            getView()?.let { bindCardView(it) }
        }
    }

    fun showResponseMessage(response: WalletApiResult) {
        getView()?.showErrorWithPhoneLink(
            response.getDisplayedMessage(),
            response.getCustomerServicePhone())
    }

    fun getView(): CardHubView? {
        return viewRef.get()
    }

    override fun onEvent2(event: EventListener.EventType2) {
        if (event === EventListener.EventType2.ACCOUNT_INFO) {
            // ACCOUNT_INFO events arriving before loading has succeeded leave the banner
            // unchanged.
            if (sypi.getLoadingState().getLoadState() == LoadState.LOAD_SUCCEED) {
                refreshBanner()
            }
        }
    }

    fun bindCardView(view: CardHubView) {
        view.setCardInfo(digitalCardService.getDigitalCard())
        trackExpandedState(view.cardDetailsIsExpanded)
    }

    /**
     * Info dialog whose only customisation is analytics: it logs a screen view carrying its
     * message when shown and a tap event on the positive button.
     */
    class OneTimeUseInfoPrompt : MessageDialogFragment() {

        override fun trackPositive(analytics: MetricsTracker) {
            analytics.newEventWithLabels("card hub",
                    "close virtual card one time use message",
                    "tap")
                    .send()
        }

        override fun trackShown(analytics: MetricsTracker) {
            analytics.newScreenView("card hub virtual card one time use only")
                    .setMessage(message)
                    .send()
        }
    }

    companion object {

        /**
         * Runs on the UI thread. onStop comes before handling the response, ending the hidden
         * state that fetchCardInfo started.
         */
        private fun applyCardResponse(presenter: CardHubPresenter, response: WalletApiResult) {
            presenter.sypi.getNavigator().onStop()
            presenter.handleCardResponse(response)
        }

        /**
         * Runs on the background thread. It builds a replace token, wraps it as a WalletApiResult,
         * and posts the handling to the UI thread. The lambdas hold the presenter strongly until
         * that post runs.
         */
        private fun requestCardInfo(presenter: CardHubPresenter) {
            val token = VirtualTokenFactory.createReplaceToken()
            val r = WalletApiResult.buildResponse(token)

            UiThreadUtil.post(Runnable { applyCardResponse(presenter, r) })
        }
    }

    fun dialPhone(phoneNumber: String) {
        ViewAccessibility.dialPhone(phoneNumber)
    }

    init {
        // Must be set before any method that reads the stored card runs.
        this.digitalCardService = sypi.getDigitalCardService()

        // Passes itself to sypi.dispatchEvent at construction.
        sypi.dispatchEvent(this)
    }
}
