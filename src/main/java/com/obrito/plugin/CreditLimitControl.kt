/*
 * Turns a credit limit increase result into the matching result screen and handles leaving it.
 * createView clears the control link on the previously created view and stores the analytics
 * service. It then lets createResultView pick a view class by approval status and log one event
 * for that status, and binds style and result data to the new view. The chosen trackingName is
 * kept so onDoneTapped can label its event. Done returns to the account screen, and back
 * navigation is refused.
 */
package com.obrito.plugin

import android.content.Context
import java.lang.ref.WeakReference

class CreditLimitControl(private val sypi: PlugInCore, private val response: CreditLimitResult) :
    ViewFactory2, Dismissible, CardBinder {

    private val className = CreditLimitControl::class.java.simpleName
    lateinit var analyticsService: MetricsTracker
    /**
     * Weak so this control does not keep an old view in memory; it is used only to clear that
     * view's control link when a new view is made.
     */
    private var controlRef = WeakReference<SypiCreditLimitResultView?>(null)
    lateinit var trackingName: String

    override fun createView(context: Context): SypiCreditLimitResultView {
        // A previous view that is still reachable has its control cleared before the new view
        // replaces it.
        controlRef.get()?.also { it.control = null }

        // Must be assigned before createResultView runs, because every status branch logs through
        // it.
        analyticsService = sypi.analyticsService

        val newView = createResultView(context)
        newView.bindData(sypi.styleService, response)
        controlRef = WeakReference<SypiCreditLimitResultView?>(newView)
        return newView
    }

    /**
     * Calling this directly needs analyticsService already set, as createView does. Each status
     * sets trackingName and sends an event named FEATURE_NAME plus that name; for example,
     * DECLINED sends "credit limit increase denied". Approved and partial events carry the
     * approved and previous limits in dollars, while ineligible and error events carry the
     * displayed message.
     */
    fun createResultView(context: Context): SypiCreditLimitResultView {
        val result: SypiCreditLimitResultView
        when (response.approvalStatus) {
            ApprovalStatus.APPROVED -> {
                trackingName = "approved"
                analyticsService.newEvent("$FEATURE_NAME $trackingName")
                    .setValue(response.approvedLimitDollars)
                    .setSecondaryValue(response.previousLimitDollars)
                    .send()
                result = CreditLimitView(context, this)
            }

            ApprovalStatus.INELIGIBLE -> {
                trackingName = "ineligible"
                analyticsService.newEvent("$FEATURE_NAME $trackingName")
                    .setMessage(response.displayedMessage)
                    .send()
                result = CreditLimitIneligibleView(context, this)
            }

            ApprovalStatus.PARTIALLY_APPROVED -> {
                trackingName = "partial approval"
                analyticsService.newEvent("$FEATURE_NAME $trackingName")
                    .setValue(response.approvedLimitDollars)
                    .setSecondaryValue(response.previousLimitDollars)
                    .send()
                result = PartialCreditLimitView(context, this)
            }

            ApprovalStatus.PENDING -> {
                trackingName = "referred"
                analyticsService.newEvent("$FEATURE_NAME $trackingName")
                    .send()
                result = CreditLimitPendingView(context, this)
            }

            ApprovalStatus.NO_SERVICE -> {
                trackingName = "error"
                analyticsService.newEvent("$FEATURE_NAME $trackingName")
                    .setMessage(response.displayedMessage)
                    .send()
                result = CliErrorView(context, this)
            }

            ApprovalStatus.DECLINED -> {
                trackingName = "denied"
                analyticsService.newEvent("$FEATURE_NAME $trackingName")
                    .send()
                result = CliDeniedView(context, this)
            }

            else -> {
                throw NoWhenBranchMatchedException()
            }
        }
        return result
    }

    override fun dismiss() {
        // do nothing
    }

    fun navigateToAccount() {
        // Builds one operation that pops all screens and then shows the account target with a new
        // AccountPresenter.
        sypi.getNavigator().navigate(
            OperationList.OperationListBuilder().addPopAllThenViewControl(
                NavigationTarget.ACCOUNT,
                AccountPresenter(sypi)
            )
                .build()
        )
    }

    fun onDoneTapped() {
        navigateToAccount()
        // Relies on trackingName from createResultView. For an approved result the labels are
        // "credit limit increase", "credit limit increase approved" and "tap done".
        analyticsService
            .newEventWithLabels(
                FEATURE_NAME,
                "$FEATURE_NAME $trackingName", "tap done"
            )
            .send()
    }

    override fun isBackAllowed(): Boolean {
        return false
    }

    override fun bindView(toolbarControl: ToolbarController) {
        // The navigation icon is cleared, in line with isBackAllowed returning false. The toolbar
        // title comes from creditLimit/screenTitle.
        sypi.getNavigator().getToolbarControl().applyNavigationIcon(null)
        sypi.styleService
            .getRef("creditLimit", "screenTitle")
            .bindToolbar(toolbarControl.getToolbar())
    }

    companion object {
        const val FEATURE_NAME = "credit limit increase"
    }
}
