/*
 * Builds one themed row with an icon, a title and an optional arrow. Construction inflates the
 * layout into this LinearLayout and looks up the three child views. The row's content and theme
 * colors come from configure, which reads the style helpers of the given ConfigManager2. configure
 * can be called again to change the row.
 */
package com.obrito.plugin.cardhub

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.obrito.plugin.ConfigManager2
import com.obrito.plugin.R

/**
 * Row with an icon, a title and an optional trailing arrow.
 * Backed by `sypi_card_hub_option`.
 */
class OptionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * With attachToRoot set to true the children are added to this view, so the findViewById calls
     * below find them, and inflate returns this row itself.
     */
    val containerView: View = LayoutInflater.from(context)
        .inflate(R.layout.sypi_card_hub_option, this, true)
    val ivIcon: ImageView = findViewById(R.id.ivIcon)
    val ivArrow: ImageView = findViewById(R.id.ivArrow)
    val tvTitle: TextView = findViewById(R.id.tvTitle)

    fun configure(
        ss: ConfigManager2,
        @DrawableRes iconRes: Int,
        titleText: String,
        showArrow: Boolean = true
    ) {
        val style = ss.styles
        style.applyTextColorKey(tvTitle, "onBackground")
        style.applyImageTint(ivIcon, "primary")
        style.applyImageTint(ivArrow, "primary")
        style.applySurfaceBackground(containerView)

        ivIcon.setImageResource(iconRes)
        tvTitle.text = titleText
        // GONE drops the arrow from layout instead of leaving an empty gap.
        ivArrow.visibility = if (showArrow) View.VISIBLE else View.GONE
    }
}
