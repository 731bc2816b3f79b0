/*
 * Presents the manage-cardholders failure screen and sends analytics for it. createView tracks the
 * failure state, builds a themed SypiErrorView and registers itself for its clicks. The primary
 * button finishes the navigator. The customer service action tracks the tap and then dials the
 * configured number, and dismiss tracks a "tap done" action.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

class ManageCardholdersErrorPresenter(
    val sypi: PlugInCore
) : ViewFactory2, PaymentErrorView.Listener, FloatingCardView.OnButtonClickListener, CardBinder, Dismissible {

    override fun createView(context: Context): View {
        // The failure state is tracked each time a view is created, with the customer service
        // error description as its message.
        reportFailure()
        val screen = createScreen(context)
        screen.setListener(this)
        return screen
    }

    fun createScreen(context: Context): FloatingCardView {
        val errorView = SypiErrorView(context)
        val contentManager = sypi.styleService
        errorView.applyTheme(contentManager)
        return errorView
    }

    override fun dismiss() {
        reportDone()
    }

    override fun onPrimaryClick(view: View) {
        sypi.navigator.finish()
    }

    override fun onCallCustomerService() {
        callCustomerService()
        // The phone number comes from business rules at tap time, after the tap has already been
        // tracked.
        val phone = sypi.styleService.businessRules.getString("constants", "phoneNumber", "customerService")
        ViewAccessibility.dialPhone(phone)
    }

    override fun bindView(toolbarControl: ToolbarController) {
        // Passing a null icon clears the toolbar's navigation icon.
        toolbarControl.applyNavigationIcon(null as Drawable?)
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    fun reportDone() {
        sypi.pluginConfig.trackAction("manage cardholders", "manage cardholders process failure customer service", "tap done").send()
    }

    private fun reportFailure() {
        sypi.pluginConfig.trackState("manage cardholders process failure").setErrorMessage(sypi.styleService.getContent("error", "customerService", "description").value).send()
    }

    fun callCustomerService() {
        sypi.pluginConfig.trackAction("manage cardholders", "manage cardholders process failure customer service", "tap call customer service").send()
    }
}
