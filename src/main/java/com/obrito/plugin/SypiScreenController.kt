/*
 * Placeholder screen that starts an authorized-user load and returns an empty FrameLayout. When
 * the loader calls back, it replaces itself with the authorized users screen or the error screen.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout

internal class SypiScreenController(
    private val sypi : PlugInCore
) : ViewFactory2, CardBinder, NavigationListener, AuthUserGetHandler.Callback {

    private val loader = AuthUserGetHandler(sypi, this)

    override fun createView(context: Context): View {

        // Each createView call starts a new load on the same loader.
        loader.load()
        val view: FrameLayout = FrameLayout(context)

        return view
    }



    override fun onAuthUserGet(response: CardholderEligibility) {
        sypi.screenController.showContent(AuthorizedUsersPresenter(sypi, response))
    }

    /**
     * Any WalletApiResult delivered through this callback is shown as the manage-cardholders error
     * screen.
     */
    override fun onResponse(response: WalletApiResult) {
        sypi.screenController.showContent(ManageCardholdersErrorPresenter(sypi))
    }
    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null)
    }

    override fun onDismiss3() {
    }

    override fun canDismiss(): Boolean {
        return true
    }

    /**
     * Back is disabled while dismissing is allowed.
     */
    override fun allowsBack(): Boolean {
        return false
    }
}
