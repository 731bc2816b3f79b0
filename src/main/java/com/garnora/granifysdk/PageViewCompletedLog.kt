/*
 * Builds the page view completion log line, naming trackPageView through its function reference.
 */
package com.garnora.granifysdk

internal class PageViewCompletedLog(
        private val sdk: SDK
) : () -> String {
    override fun invoke(): String {
        return "Completed: ${sdk::trackPageView.name}"
    }
}
