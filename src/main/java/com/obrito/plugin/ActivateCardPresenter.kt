/*
 * Builds the screen shown after a card activation request returns, and handles the taps on that
 * screen. The outcome decides everything: createView calls createContentView, which sends a
 * screen-view hit and picks either the success view or the customer-service error view. On success
 * it also marks the card as activated in the shared loading state. The same presenter is set as
 * the view's listener, so the later taps (continue, call customer service) are tracked against the
 * same outcome before the presenter navigates or dials.
 */
package com.obrito.plugin

import com.obrito.plugin.OperationList.OperationListBuilder
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

internal class ActivateCardPresenter(private val sypi: PlugInCore, private val response: PostCardActivationRequest.ActivationResponse) : ViewFactory2, FloatingCardView.OnButtonClickListener, PaymentErrorView.Listener, CardBinder {

    override fun createView(context: Context): FloatingCardView {
            val v = createContentView(context)
            v.applyTheme(sypi.styleService)
            v.setListener(this)
            return v
    }

    /**
     * This method has side effects as well as building a view. It sends a screen-view hit, and on
     * success it updates loading state, so calling it more than once repeats both.
     */
    fun createContentView(context: Context): FloatingCardView {
        return if (response.isSuccess) {
            this.trackSuccess()
            sypi.loadingState.markCardActivated()
            val cardLabel = ViewAccessibility.getProductName(sypi)
            CardActivationResultView(context, cardLabel)
        } else {
            this.showErrorSubtitle()
            CustomerServiceErrorView(context)
        }
    }

    private fun trackCallCustomerService() {
        sypi.pluginConfig
                .newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("activate card")
                .setEventAction("activate card process failure")
                .setEventLabel("tap call customer service")
                .send()
    }

    private fun trackContinueFailure() {
        sypi.pluginConfig
                .newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("activate card")
                .setEventAction("activate card process failure")
                .setEventLabel("tap continue")
                .send()
    }

    /**
     * Sends the failure screen view with the text of the activateCard/postLogin/errorSubtitle
     * content item as dimension 7, so the report carries the subtitle that was configured.
     */
    private fun showErrorSubtitle() {
        val label = sypi.styleService.getRef("activateCard", "postLogin", "errorSubtitle")
        val reportedSubtitle = label.value

        sypi.pluginConfig
                .newScreenView("activate card process failure")
                .setDimension7(reportedSubtitle)
                .send()

    }

    private fun trackSuccessContinue() {
        sypi.pluginConfig
                .newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("activate card")
                .setEventAction("successfully activate card")
                .setEventLabel("tap continue")
                .send()
    }

    private fun trackSuccess() {
        sypi.pluginConfig
                .newScreenView("successfully activate card")
                .send()
    }

    /**
     * Passing a null Drawable clears the toolbar's navigation icon, which leaves no back arrow on
     * this result screen. Nothing happens when there is no toolbar controller.
     */
    override fun bindView(optionalToolbarController: ToolbarController?) {
        optionalToolbarController?.applyNavigationIcon(null as Drawable?)
    }

    override fun isFullScreen(): Boolean = false

    /**
     * Sends the tracking event before dialling. The phone number comes from the
     * constants/phoneNumber/customerService business rule, not from the response.
     */
    override fun onCallCustomerService() {
        trackCallCustomerService()
        val phone = sypi.styleService.businessRules.getContent("constants", "phoneNumber", "customerService")
        ViewAccessibility.dialPhone(phone)
    }

    /**
     * Both outcomes end in the same navigation, back to the ACCOUNT root. Only the tracking event
     * differs: a success continue or a failure continue.
     */
    override fun onPrimaryClick(view: View?) {
        if (response.isSuccess) {
            this.trackSuccessContinue()
        } else {
            this.trackContinueFailure()
        }

        val operations = OperationListBuilder()
                .addPopToRoot(NavigationTarget.ACCOUNT)
                .build()
        sypi.navigator().dispatch(operations)
    }

}
