/*
 * Quickscreen failure shown as a modal: createView records the failure state and builds an
 * ErrorBodyView that reports its button taps back here, and a primary tap or a dismiss records a
 * close tap before it closes the modal.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

/**
 * Quickscreen error screen.
 * Analytics: "apply quickscreen offer failure".
 */
open class QuickScreenErrorScreen(val sypi: PlugInCore) : ViewFactory2,
    CardBinder, NavigationListener, FloatingCardView.OnButtonClickListener {
    override fun canDismiss() = true

    override fun bindView(toolbarControl: ToolbarController) {
        // A null drawable leaves the toolbar with no navigation icon.
        toolbarControl.applyNavigationIcon(null as Drawable?)
    }

    override fun onPrimaryClick(view: View) {
        onDismiss3()
    }

    override fun onSecondaryClick(view: View) = Unit

    override fun shouldHideToolbar() = false

    override fun onDismiss3() {
        onCloseTapped()
        sypi.modalContainer.dismiss()
    }

    open fun onCloseTapped() {
        sypi.pluginConfig.trackAction("apply", "apply quickscreen offer failure", "tap close").send()
    }
    override fun createView(context: Context): ErrorBodyView {
        // Runs on every createView call, so each view created sends one state event with the
        // configured error body text.
        showErrorView()
        val errorBody = ErrorBodyView(context).also { view ->
            view.applyTheme(sypi.styleService)
            view.setListener(this)
        }
        return errorBody
    }

    open fun showErrorView(){

        val bodyItem = sypi.styleService.getRef(
            "apply", "quickScreen",
            "errorView", "errorBody"
        )
        sypi.pluginConfig.trackState("apply quickscreen offer failure")
            .errorMessage(bodyItem.value).send()
    }
}
