/*
 * ApplyTermsView with the progress bar hidden, showing a fixed progress message and the terms
 * header title in on-background text style.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.TextView

class ProgressMessageView(context: Context) : ApplyTermsView(context) {

    init {
        applyProgressBar.visibility = View.GONE
    }

    override fun styleProcessingHeader(progressMessage: TextView, ss: ConfigManager2) {
        progressMessage.text = context.getString(R.string.sypi_prequal_progress_message)
        ss.styles.applyOnBackgroundText(progressMessage)
    }

    override fun styleHeader(tvTitle: TextView, ss: ConfigManager2) {
        // Removes every "3. " from the configured title, e.g. "3. Terms" becomes "Terms".
        tvTitle.text = ss.getRef("apply", "terms", "headerTitle").value.replace("3. ", "")
        ss.styles.applyOnBackgroundText(tvTitle)
    }
}
