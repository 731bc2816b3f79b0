/*
 * A quick-screen error screen that reports prequal offer failures to analytics: it sends a
 * close-tap event, and a screen view that carries the error body text from the content.
 */
package com.obrito.plugin

class PrequalOfferFailureAction(sypi: PlugInCore) : QuickScreenErrorScreen(sypi) {
    override fun onCloseTapped() {
        sypi.pluginConfig.newEventWithLabels("apply", "apply prequal offer failure", "tap close").send()
    }

    override fun showErrorView() {
        val errorText =
            sypi.networkClient.getContent("apply", "quickScreen", "errorView", "errorBody").value
        sypi.pluginConfig.newScreenView("apply prequal offer failure")
            .withErrorText(errorText)
            .send()
    }
}
