/*
 * Presents the failure screen at the end of expedited registration, with back navigation and the
 * toolbar navigation icon both removed. createView logs the screen view, with the failure
 * description content as dimension 7, then builds an error view and makes this object its
 * listener. The close button logs a tap and finishes the activity. The customer service button
 * reads a phone number from the business rules, dials it and logs the tap.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class ExpeditedRegistrationFailure(
    val sypi: PlugInCore
) : ViewFactory2,
    FloatingCardView.OnButtonClickListener,
    PaymentErrorView.Listener,
    CardBinder {

    /**
     * Set to this same object in createView before being handed to the view as its listener; it
     * must not be read before createView runs.
     */
    lateinit var control: ExpeditedRegistrationFailure
    override fun isBackEnabled(): Boolean = false

    override fun onPrimaryClick(view: View) {
        // Analytics Tap Close Button
        sypi.analyticsService.newEventWithLabels("register expedited", "expedited registration process failure", "tap close").send()

        // Close the screen
        sypi.screenController.finishActivity()
    }

    /**
     * businessRules is read with a safe call, so the phone number passed to dialPhone can be null.
     */
    override fun onCallCustomerService() {
        // Get phone number from content library
        val phoneNumber = sypi.styleService.businessRules?.getString("constants", "phoneNumber", "customerService")

        // Dial phone number
        ViewAccessibility.dialPhone(phoneNumber)

        // Analytics Tap Call Customer Service Button
        sypi.analyticsService.newEventWithLabels("register expedited", "expedited registration process failure", "tap call customer service").send()
    }

    override fun createView(context: Context): FloatingCardView {
        control = this
        // Analytics screen when shown
        val failureDescription = sypi.styleService.getContent("userRegistration", "confirmation", "failureDescription").value
        sypi.analyticsService.newScreenView("expedited registration process failure").setDimension7(failureDescription).send()

        // An InternalServerErrorView is returned where a FloatingCardView is declared, so it must
        // be a subtype of it.
        val view = InternalServerErrorView(context)
        view.applyTheme(sypi.styleService)
        view.setListener(control)

        return view
    }

    override fun bindView(toolbarControl: ToolbarController?)
    {
        // clear the navigation icon
        toolbarControl?.applyNavigationIcon(null)
    }
}
