/*
 * Reports the current card as lost or stolen as soon as its view is created. Meanwhile it shows an
 * empty FrameLayout under the loading indicator. The reporter calls back onSuccess or onFailure,
 * and each of these hides the loading indicator and navigates onward.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * [ViewFactory2] which shows a blank screen while reporting the card as lost or stolen.
 */
class LostStolenReportScreen(
    private val sypi: PlugInCore,
    private val forceRefresh: Boolean,
    private val executeApiHandler: LostStolenReporter = LostStolenReporter(sypi)
) : ViewFactory2, DefaultToolbarHost, LostStolenReporter.ResponseCallback {

    override fun createView(context: Context): View {
        sypi.navigator.showLoading()
        // The callback is set before the report starts, so the response is always delivered to
        // this screen. Every createView call sends a new report.
        executeApiHandler.callback = this
        executeApiHandler.reportLostOrStolen(this.forceRefresh, sypi.accountService.paymentInstrumentRefId)
        return FrameLayout(context)
    }

    override fun isCancellable(): Boolean = false

    /**
     * Turns off remember-me on any success. A 200 code leads to customer service, and any other
     * success code leads to the fraud contact screen.
     */
    override fun onSuccess(response: WalletApiResult) {
        PersistentLoginUtils.setRememberMe(false)
        sypi.navigator.hideLoading()
        val operation = if (response.codeAsInt == 200) {
            CustomerServicePresenter(sypi)
        } else {
            FraudContactPresenter(sypi)
        }

        sypi.navigator.push(operation)
    }

    override fun onFailure(response: WalletApiResult) {
        sypi.navigator.hideLoading()
        // Pops back to the account entry tagged with LostStolenControl's simple name before
        // showing the error dialog with the response message.
        sypi.navigator.execute(OperationList.OperationListBuilder().addPopToTag(NavigationTarget.ACCOUNT, LostStolenControl::class.java.simpleName).build())
        MessageDialogs.showMessageWithAnalytics(sypi.pluginConfig, "lost or stolen card error alert", response.message)
    }
}
