/*
 * Gives typed access to the slider's close button, web view and constraint layout, all looked up
 * inside one inflated view.
 */
package com.garnora.granifysdk.campaigns.slider

import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.garnora.granifysdk.R
import com.garnora.granifysdk.campaigns.webview.CampaignWebView

internal class SliderViews(private val inflatedView: View) {

    /**
     * Each getter calls findViewById on every access instead of caching the result, and !! throws
     * NullPointerException if the id is not in the inflated layout.
     */
    val closeButton: ImageButton get() = inflatedView.findViewById<ImageButton>(R.id.granifySliderCloseButton)!!
    val webView: CampaignWebView get() = inflatedView.findViewById<CampaignWebView>(R.id.granifySliderWebView)!!
    val constraintLayout: ConstraintLayout get() = inflatedView.findViewById<ConstraintLayout>(R.id.granifySliderConstraintLayout)!!

}
