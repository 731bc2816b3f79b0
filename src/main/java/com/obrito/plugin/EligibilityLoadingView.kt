/*
 * Inflates a card image and progress bar into this frame layout; showBanner tints the progress bar
 * from the configured styles and, only when a banner is given, shows the loading-card image with
 * the banner's accessibility label.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.obrito.plugin.model.SypiBanner

/**
 * View for "loading" eligibility data
 */
class EligibilityLoadingView(context: Context) : FrameLayout(context)
{
    // bound in xml
    private var cardImage: ImageView? = null
    private var progressBar: ProgressBar? = null

    init
    {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.sypi_card_hub_eligibility_loading_view, this, true)

        cardImage = findViewById(R.id.ivCard)
        progressBar = findViewById(R.id.progressBar)
    }

    fun showBanner(contentManager: ConfigManager2, banner: SypiBanner?)
    {
        contentManager.styles.applyIndeterminateTint(progressBar)

        // With a null banner, only the tint changes and the card image is left as it is.
        if (banner != null)
        {
            cardImage!!.setImageResource(R.drawable.sypi_ic_loading_card)
            cardImage!!.contentDescription = banner.getAccessibilityLabel()
        }
    }
}
