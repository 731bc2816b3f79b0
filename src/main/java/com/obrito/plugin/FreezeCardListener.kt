/*
 * Runs the freeze and unfreeze card screen and the flows behind its toggle. createView builds the
 * view, keeps only a weak reference to it and registers for EventBus events. toggleFrozen either
 * shows a confirmation dialog, whose positive button comes back through onEvent to freezeCard, or
 * starts an unfreeze that goes through OTP verification unless the session already holds
 * "credit_card_unfreeze". Requests run off the UI thread and their results are posted back to
 * onFreezeResult or onUnfreezeResult. Those methods write the shared frozen flag, resync the
 * toggle, hide the loading indicator and show a message bar.
 */
package com.obrito.plugin

import android.content.Context
import com.dratara.sdk.utility.UiThreadUtil
import com.obrito.plugin.model.SypiBanner
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods
import com.obrito.plugin.otp.OtpPresenter
import com.obrito.plugin.otp.OtpVerifyPresenter
import com.obrito.plugin.otp.OtpRequests
import java.lang.ref.WeakReference

class FreezeCardListener(val sypi: PlugInCore) : ViewFactory2,
        ViewFactory2.ScreenListener, CardBinder, EventBus.EventListener {

    /**
     * Held weakly. Before the first createView, or once the view is collected, get() returns null
     * and refreshCard does nothing.
     */
    private var viewRef = WeakReference<FreezeCardView?>(null)
    private val frozenLabel: String
    private val unfrozenLabel: String
    /**
     * Taken from sypi.cacheCleaner in init. Its frozen flag is written after every freeze or
     * unfreeze response and read to pick the toggle position and the message to show.
     */
    private val freezeState: CardFreezeState
    /**
     * These two event names are given to the confirmation dialog's buttons and matched in onEvent.
     * The negative (cancel) button's event is the one stored in unfreezeAction, and it only resets
     * the toggle.
     */
    private val freezeAction: String
    private val unfreezeAction: String
    /**
     * Read once at construction, so every request this listener sends uses the instrument id that
     * was current at that moment.
     */
    private val referenceId: String

    init {
        frozenLabel = sypi.styleService.getRef("freezeUnfreezeCard", "frozenLabel").value
        unfrozenLabel = sypi.styleService.getRef("freezeUnfreezeCard", "cardHasBeenUnfrozen").value
        freezeState = sypi.cacheCleaner
        freezeAction = "FREEZE_DIALOG_POSITIVE"
        unfreezeAction = "FREEZE_DIALOG_NEGATIVE"
        referenceId = sypi.accountService.paymentInstrumentRefId
    }

    override fun createView(context: Context): FreezeCardView {
        sypi.pluginConfig.newScreenView("freeze account").send()

        // If an older view is still in memory, its control is cleared so that only the newest view
        // points at this listener.
        val existingView = viewRef.get()
        if (existingView != null) {
            existingView.control = null
        }
        val freezeCardView = FreezeCardView(context)
        viewRef = WeakReference(freezeCardView)
        val banner: SypiBanner? = sypi.localizer.accountPageBanner
        val bannerUrl = banner?.imageUrl ?: ""
        freezeCardView.bind(sypi.styleService, bannerUrl)
        freezeCardView.control = this
        // Runs after viewRef is replaced, so the new view's toggle starts at the stored state.
        this.refreshCard()
        if (freezeState.frozen) {
            this.trackFrozen()
        }
        // Receives the confirmation dialog's button events
        EventBus.register(this)
        return freezeCardView
    }

    override fun isCancellable(): Boolean {
        return true
    }

    fun onMoreInfoTapped() {
        sypi.pluginConfig.newEventWithLabels("freeze account", "more info", "tap").send()
    }

    fun showError(response: WalletApiResult) {
        MessageDialogs.showError(response)
    }

    /**
     * The request is built on the calling thread and executed on BackgroundExecutor. The result is
     * posted back to the UI thread. The loading indicator shown here is hidden only in
     * onFreezeResult, either directly on failure or through refreshState.
     */
    fun freezeCard() {
        sypi.navigator.showLoading()
        val request = FreezeRequests.freezeRequest(this.referenceId)
        BackgroundExecutor.execute {
            val response = WalletApiResult.buildResponse(request)
            UiThreadUtil.post { onFreezeResult(response) }
        }
    }

    /**
     * Any code of 400 or more counts as failure: the flag returns to false, the error is shown and
     * the toggle is reverted. Any lower code, for example 200 or 300, counts as success and
     * records an event labelled with frozenLabel.
     */
    fun onFreezeResult(response: WalletApiResult) {
        if (response.codeAsInt >= 400) {
            freezeState.frozen = false
            showError(response)
            refreshCard()
            sypi.navigator.hideLoading()
        } else {
            freezeState.frozen = true
            sypi.pluginConfig.newEventWithLabels("freeze account", "successful freeze account", "alert")
                .setDimension7(frozenLabel)
                .send()
            refreshState()
        }
    }

    /**
     * Returns early while any message bar is showing, so it never replaces a message already on
     * screen.
     */
    fun trackFrozen() {
        if (sypi.navigator.isMessageBarShowing()) {
            return
        }
        sypi.navigator.showMessage(MessageBar.MessageState(3, this.frozenLabel, "freeze account", "successful freeze account"))
    }

    /**
     * Unlike freezeCard, this builds the request inside the background task, which runs through
     * sypi.postBackground.
     */
    fun unfreezeCard() {
        sypi.navigator.showLoading()
        sypi.postBackground {
            val request = FreezeRequests.unfreezeRequest(referenceId)
            val response = WalletApiResult.buildResponse(request)
            UiThreadUtil.post { onUnfreezeResult(response) }
        }
    }

    /**
     * On failure (400 or more) the flag is set back to true, because the card is still frozen, and
     * the toggle is reverted before the error appears.
     */
    fun onUnfreezeResult(response: WalletApiResult) {
        if (response.codeAsInt >= 400) {
            freezeState.frozen = true
            refreshCard()
            showError(response)
            sypi.navigator.hideLoading()
        } else {
            freezeState.frozen = false
            // The freeze screen, shown again while the request ran, put up the frozen message.
            sypi.navigator.dismissMessageBar()
            this.trackUnfreezeSuccess()
            // This must come after dismissMessageBar, because trackUnfrozen in refreshState skips
            // showing its message while any bar is showing.
            this.refreshState()
        }
    }

    fun trackUnfreezeSuccess() {
        sypi.pluginConfig.newEventWithLabels("unfreeze account", "successful unfreeze account", "alert")
                .setDimension7(unfrozenLabel)
                .send()
    }

    fun trackUnfrozen() {
        if (sypi.navigator.isMessageBarShowing()) {
            return
        }
        sypi.navigator.showMessage(
                MessageBar.MessageState(3, this.unfrozenLabel, "unfreeze account", "successful unfreeze account")
        )
    }

    fun startUnfreeze() {
        // Clears any frozen message before both the direct path and the OTP path.
        sypi.navigator.dismissMessageBar()
        val sections = sypi.verificationService.items
        // Already verified sessions can unfreeze directly; otherwise verify by OTP first
        if (sections.contains("credit_card_unfreeze")) {
            this.unfreezeCard()
            return
        }
        this.startOtpVerification()
    }

    fun startOtpVerification() {
        // Pairs this listener with the callback from createOtpCallback. That callback's
        // handleResponse is where unfreezeCard is finally called.
        val unfreezeVerificationItem = UnfreezeVerificationItem(
                sypi,
                FingerprintStore(),
                this,
                this.createOtpCallback()
        )
        unfreezeVerificationItem.submit()
    }

    /**
     * Sets the toggle from the stored flag. It is used after failures and cancellations to undo
     * the position the user tapped.
     */
    fun refreshCard() {
        val cardView = viewRef.get()
        cardView?.setToggleChecked(sypi.cacheCleaner.frozen)
    }

    /**
     * Called after a successful response. It syncs the toggle, hides the loading indicator and
     * then shows the message that matches the new state.
     */
    fun refreshState() {
        refreshCard()
        sypi.navigator.hideLoading()
        if (freezeState.frozen) {
            this.trackFrozen()
        } else {
            this.trackUnfrozen()
        }
    }

    fun createOtpCallback(): OtpRequests.OtpCallback {
        return object : OtpRequests.OtpCallback {
            override fun handleResponse(result: WalletApiResult) {
                // Starts the unfreeze, then pops back to the entry tagged with this class's simple
                // name, which is the same value getTag returns. This removes the OTP screens
                // pushed below.
                unfreezeCard()
                sypi.navigator.execute(OperationList.OperationListBuilder()
                        .addPopToTag(NavigationTarget.ACCOUNT, FreezeCardListener::class.java.simpleName)
                        .build())
            }

            override fun showDeliveryMethods(methodsPhoneAndDeliveryMethods: OtpPhoneAndDeliveryMethods) {
                // Inside the object, this refers to the callback itself, so the OTP presenters
                // report back to it rather than to the listener.
                sypi.navigator.push(OtpPresenter(this, sypi, methodsPhoneAndDeliveryMethods, OtpRequests.OtpRequestType.UNFREEZE_ACCOUNT))
            }

            override fun showOtpEntry(methodsPhoneAndDeliveryMethods: OtpPhoneAndDeliveryMethods, resendHidden: Boolean) {
                val otpNavigation = OtpVerifyPresenter(this, sypi, methodsPhoneAndDeliveryMethods, resendHidden, OtpRequests.OtpRequestType.UNFREEZE_ACCOUNT)
                sypi.navigator.push(otpNavigation)
            }

            override fun getTitle(): String {
                return ""
            }

            /**
             * Returns false only when the code is exactly 300 and the errorType is "account". Any
             * other response, such as 300 with another type or a 500, goes to the interface's
             * default isHandled.
             */
            override fun isHandled(response: WalletApiResult): Boolean {
                val isResultBridged: Boolean
                // A 300 "account" response is not treated as an error here
                if (response.codeAsInt != 300 || "account" != response.errorType) {
                    isResultBridged = super.isHandled(response)
                } else {
                    isResultBridged = false
                }
                return isResultBridged
            }

            /**
             * Cancel and close both restore the screen the same way, with no unfreeze.
             */
            override fun onCancelled() {
                refreshOnResume()
            }

            override fun onClose() {
                refreshOnResume()
            }
        }
    }

    /**
     * Goes back once if another screen, such as an OTP step, is on top. It then resyncs the toggle
     * and shows the frozen message if the card is still frozen.
     */
    fun refreshOnResume() {
        if (sypi.navigator.currentFactory() != this) {
            sypi.navigator.goBack()
        }
        refreshCard()
        if (freezeState.frozen) {
            trackFrozen()
        }
    }

    /**
     * The objects payload is ignored, and any other event type does nothing. Cancel only resyncs
     * the toggle, because the toggle was already flipped before the dialog appeared.
     */
    override fun onEvent(type: Any?, objects: Array<Any?>?) {
        if (freezeAction == type) {
            this.freezeCard()
        } else if (unfreezeAction == type) {
            this.refreshCard()
        }
    }

    override fun bindView(toolbarControl: ToolbarController) {
        val title = sypi.styleService.getRef("freezeUnfreezeCard", "freezeCardTitle").value
        toolbarControl.setTitle(title)
    }

    fun showFreezeConfirmation() {
        sypi.pluginConfig.newScreenView("freeze account alert").send()

        val client = sypi.styleService
        val positiveText = client.getRef("freezeUnfreezeCard", "freezeAccountConfirmationConfirm").value
        val negativeText = client.getRef("freezeUnfreezeCard", "freezeAccountConfirmationCancel").value
        val title  = client.getRef("freezeUnfreezeCard", "freezeAccountConfirmationTitle").value
        val body = client.getRef("freezeUnfreezeCard", "freezeAccountConfirmationBody").value
        // The dialog is shown through dataCleaner with the dialog class's simple name as its tag.
        // Its button events return through EventBus to onEvent.
        val manager = sypi.dataCleaner
        val builder = MessageDialogFragment.MessageDialogBuilder(body, positiveText)
        builder.title = title
        builder.negativeButton = negativeText
        builder.positiveEvent = this.freezeAction
        builder.negativeEvent = this.unfreezeAction
        val fragment = builder.bindArguments(FreezeConfirmationDialog())
        manager.showDialog(fragment, FreezeConfirmationDialog::class.simpleName)
    }

    /**
     * If the requested state already matches the stored flag, only the toggle is resynced.
     * Otherwise a tap event is logged; for example, shouldFreeze=false gives the labels "unfreeze
     * account", "unfreeze" and "tap".
     */
    fun toggleFrozen(shouldFreeze: Boolean) {
        if (shouldFreeze == freezeState.frozen) {
            this.refreshCard()
            return
        }
        val key = if (shouldFreeze) "freeze" else "unfreeze"
        sypi.pluginConfig.newEventWithLabels(String.format("%s account", key), key, "tap")
            .send()

        // Freezing waits for the user to confirm, while unfreezing goes straight to startUnfreeze.
        if (shouldFreeze) {
            this.showFreezeConfirmation()
            return
        }
        this.startUnfreeze()
    }

    /**
     * Adds analytics for when the dialog is shown and for each button. The freeze itself is
     * triggered by the button events given in showFreezeConfirmation.
     */
    class FreezeConfirmationDialog : MessageDialogFragment() {

        override fun trackShown(analytics: MetricsTracker) {
            analytics.newScreenView("freeze account alert").send()
        }

        override fun trackPositive(analytics: MetricsTracker) {
            analytics.newEventWithLabels("freeze account", "freeze account alert", "tap freeze").send()
        }

        override fun trackNegative(analytics: MetricsTracker) {
            analytics.newEventWithLabels("freeze account", "freeze account alert", "tap cancel").send()
        }
    }

    /**
     * The class is final, so this is always "FreezeCardListener", which matches the tag that the
     * OTP callback pops to.
     */
    override fun getTag(): String = this::class.java.simpleName
}
