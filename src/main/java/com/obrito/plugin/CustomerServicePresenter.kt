/*
 * Presents the customer service card shown after a card replacement. createView records the screen
 * view and builds a CustomerServiceView styled with LostStolenStyle2. The primary button logs the
 * user out, and the call action dials the configured number.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class CustomerServicePresenter @JvmOverloads constructor(private val sypi: PlugInCore,
                                                         private val tracker: CardReplacementTracker = CardReplacementTracker(sypi.analyticsService)) : ViewFactory2, PaymentErrorView.Listener, FloatingCardView.OnButtonClickListener, CardBinder, NavigationListener {

	override fun createView(context: Context): View {
		// The screen view is sent each time a view is created.
		tracker.trackReplacementSuccess()
        val v = createCallView(context)
        v.setListener(this)
		return v
	}

	fun createCallView(context: Context): FloatingCardView {
		val v = CustomerServiceView(context)
        v.applyStyle(LostStolenStyle2(sypi.styleService))
		return v
	}
	
	override fun hasToolbar(): Boolean {
		return false
	}
	
	override fun bindView(toolbarControl: ToolbarController) {
		toolbarControl.applyNavigationIcon(null)
	}

	override fun onDismiss3() {
		// no-op
	}

	override fun canDismiss(): Boolean {
		return true
	}

	override fun onPrimaryClick(v: View) {
		// Tracking is sent before the session is terminated.
		tracker.trackLogout()
		sypi.terminateSession()
	}

	override fun onCallCustomerService() {
		// The same number is used as the analytics label and passed to the dialer.
		val phoneNumber = sypi.styleService.businessRules.getValue("constants", "phoneNumber", "customerService")
		tracker.trackCallTap(phoneNumber)
		ViewAccessibility.dialPhone(phoneNumber)
	}
}
