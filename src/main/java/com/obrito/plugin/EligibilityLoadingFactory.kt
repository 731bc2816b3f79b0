package com.obrito.plugin

import android.content.Context

/**
 * [ViewFactory2] which shows a loading view. Dismissing it pops back to the account screen.
 */
class EligibilityLoadingFactory(private val sypi: PlugInCore) : ViewFactory2, DefaultToolbarHost {
    override fun createView(context: Context): EligibilityLoadingView {
        val view = EligibilityLoadingView(context)
        view.showBanner(sypi.styleService, sypi.localizer.loadingBanner)
        return view
    }

    /**
     * Not cancellable, so the user cannot dismiss the loading view directly.
     */
    override fun isCancellable(): Boolean = false

    override fun onDismiss() {
        super.onDismiss()

        // Runs after the default dismiss handling and returns to the account root.
        sypi.navigator.execute(OperationList.OperationListBuilder().addPopToRoot(NavigationTarget.ACCOUNT).build())
    }
}
