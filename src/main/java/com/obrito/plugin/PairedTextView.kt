/*
 * Horizontal label and value row inflated from a layout. Each text setter also copies the text
 * into the content description for accessibility. Styling gives both texts the on-surface colour
 * and fades the value to 60% opacity.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

class PairedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    lateinit var tvLabel: TextView
    lateinit var tvValue: TextView

    init {
        initViews()
    }

    fun initViews() {
        // Inflates with attachToRoot true so findViewById below searches this row. The lateinit
        // fields are set here from init, before any setter or styling call can use them.
        LayoutInflater.from(context).inflate(R.layout.sypi_paired_text_view, this, true)

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = HORIZONTAL

        tvLabel = findViewById(R.id.tvLabel)
        tvValue = findViewById(R.id.tvValue)
    }

    fun setLabel(text: String) {
        tvLabel.text = text
        tvLabel.contentDescription = text
    }

    fun setValue(text: String) {
        tvValue.text = text
        tvValue.contentDescription = text
    }

    fun applyStyles(ss: ConfigManager2) {
        ss.palette.also {
            it.applyOnSurfaceText(tvLabel)
            it.applyOnSurfaceText(tvValue)
            // Only the value is faded; the label keeps full opacity.
            tvValue.alpha = .6f
        }
    }

    fun applyStylesWithRef(ss: ConfigManager2, ref: ContentItem) {
        applyStyles(ss)
        // Label text comes from the ref and is bound after the palette colours.
        ref.bindText(tvLabel)
    }
}
