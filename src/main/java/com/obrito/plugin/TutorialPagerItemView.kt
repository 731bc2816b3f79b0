/*
 * Shows one tutorial pager page as a full-size frame holding an image, a title and a message.
 * bindPage loads the page's layered drawable and tints its background and foreground layers from
 * the page palette. It then applies the header content to the message view and the footer content
 * to the title view.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

internal class TutorialPagerItemView(context: Context) : FrameLayout(context) {

    internal val tutorialImage: ImageView
    internal val tvTitle: TextView
    internal val tvMessage: TextView

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        LayoutInflater.from(context)
            .inflate(R.layout.sypi_tutorial_pager_item, this, true)

        tutorialImage = findViewById<ImageView>(R.id.tutorialImage)
        tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvMessage = findViewById<TextView>(R.id.tvMessage)
    }

    fun bindPage(page: BaseStyledCell) {
        val drawable = ResourcesCompat.getDrawable(resources, page.layoutId, context.theme)
        // The cast throws if the drawable resource is missing or is not a layer list.
        val layerDrawable = drawable as LayerDrawable
        layerDrawable.findDrawableByLayerId(R.id.background)
            .setTint(page.palette.quaternaryColor)
        layerDrawable.findDrawableByLayerId(R.id.foreground)
            .setTint(page.palette.onQuaternaryColor)
        tutorialImage.setImageDrawable(layerDrawable)
        page.header.applyTo(tvMessage)
        tvMessage.alpha = 0.6F
        page.footer.applyTo(tvTitle)
    }
}
