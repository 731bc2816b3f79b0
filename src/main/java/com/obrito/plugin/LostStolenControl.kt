/*
 * Controls the lost or stolen card screen. `createView` registers for bus events, then builds and
 * styles the view. It also sets the freeze option, wires radio-button tracking and refreshes the
 * transaction card. Yes goes straight to verification with `LostStolenReporter2(false)`. No opens
 * a confirmation dialog, and only its positive event, received in `onEvent`, opens verification
 * with `LostStolenReporter2(true)`. Freeze navigates to the account screen.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.RadioGroup
import com.obrito.plugin.coreviews.TransactionCardPresenter

/**
 * Defaults are evaluated in order, so the `transactionCardControl` default uses the `style`
 * resolved just before it.
 */
internal class LostStolenControl @JvmOverloads constructor(
        private val sypi: PlugInCore,
        private val analytics: LostStolenCardAnalytics2 = LostStolenCardAnalytics2(sypi.analyticsService),
        private val style: LostStolenStyles = LostStolenStyles(sypi.styleService),
        private val transactionCardControl: TransactionCardPresenter = TransactionCardPresenter(sypi, style)
) : ViewFactory2, ViewFactory2.ScreenListener, CardBinder, LostStolenCardView.LostStolenCardListener, EventBus.EventListener {
    private lateinit var view : LostStolenCardView
    /**
     * Set true by `onNoSelected` and false by `onYesSelected`; it is passed to `applyStyle`
     * whenever the view is created again.
     */
    private var confirmed = false
    /**
     * These tags are the events the confirmation dialog's buttons post; `onEvent` acts only on
     * `positiveTag`.
     */
    private val positiveTag = "CONFIRM_DIALOGUE_POSITIVE"
    private val negativeTag = "CONFIRM_DIALOGUE_NEGATIVE"

    override fun getTag(): String = LostStolenControl::class.java.simpleName

    override fun createView(context: Context) : LostStolenCardView {
        // Registration lets `onEvent` receive the dialog's button events.
        EventBus.register(this)
        view = newView(context)
        view.listener = this
        view.applyStyle(style, confirmed)
        view.setFreezeVisible(sypi.cacheCleaner.isFreezeCardEnabled)
        analytics.trackLostOrStolen()
        bindRadioGroup(view)
        transactionCardControl.attachView(view.transactionCardView)
        transactionCardControl.refresh()
        return view
    }

    internal fun newView(context: Context) : LostStolenCardView {
        return LostStolenCardView(context)
    }

    override fun bindView(toolbarControl: ToolbarController) {
        style.screenTitle.bindToolbar(toolbarControl.getToolbar())
    }

    private fun bindRadioGroup(view: LostStolenCardView) {
        // `checkedId` is unused; `onRadioChecked` reads the checked button from the group instead.
        val listener = RadioGroup.OnCheckedChangeListener { group, checkedId -> onRadioChecked(group) }
        view.radioGroup.setOnCheckedChangeListener(listener)
    }

    private fun onRadioChecked(group: RadioGroup) {
        // Any other id, such as a cleared selection, tracks nothing.
        when (group.getCheckedRadioButtonId()) {
            R.id.rbYesButton -> analytics.trackYesRecentTransactions()
            R.id.rbNoButton -> analytics.trackNoRecentTransactions()
        }
    }

    override fun onEvent(event: Any?, params: Array<out Any>?) {
        // Putting `positiveTag` first in the comparison makes a null event simply not match.
        if (positiveTag == event) {
            sypi.screenController.showScreen(LostStolenVerification(sypi, style, LostStolenReporter2(true)))
        }
    }

    override fun isFullScreen() : Boolean {
        return true
    }

    override fun onNoSelected() {
        confirmed = true
        analytics.trackReportNotRecognized()
        val desc = style.alertDescription.value
        val done = style.alertConfirm.value
        // The dialog's positive and negative buttons post `positiveTag` and `negativeTag`; the
        // cancel path is not handled in `onEvent`.
        val builder = MessageDialogFragment.MessageDialogBuilder(desc, done)
        builder.title = style.alertTitle.value
        builder.negativeButton = "Cancel"
        builder.positiveEvent = positiveTag
        builder.negativeEvent = negativeTag
        val dialog = builder.bindArguments(LostCardConfirmAnalytics())
        sypi.dataCleaner.showDialog(dialog, LostCardConfirmAnalytics::class.java.simpleName)
    }

    override fun onFreezeSelected() {
        analytics.trackFreezeAccount()
        // Navigates to the ACCOUNT target with a `FreezeCardListener` attached; `confirmed` is
        // left unchanged.
        sypi.screenController.navigate(OperationList.OperationListBuilder()
                .addToViewControl(NavigationTarget.ACCOUNT, FreezeCardListener(sypi))
                .build())
    }

    override fun onYesSelected() {
        confirmed = false
        analytics.trackReportRecognized()
        sypi.screenController.showScreen(LostStolenVerification(sypi, style, LostStolenReporter2(false)))
    }

}
