/*
 * Shows an alert as a card made of a text view and a border strip. The constructor inflates the
 * layout, turns on compat padding and sets a touch-feedback foreground from the theme. applyStyle
 * then applies the card styling, the text style, the border color and a tinted leading icon taken
 * from an AlertStyle.
 */
package com.obrito.plugin.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.obrito.plugin.ContentItem
import com.obrito.plugin.ConfigManager2
import com.obrito.plugin.R

class BaseAlertView : CardView {

    internal val alertText: TextView
    internal val alertBorder: View

    /**
     * Bundles what applyStyle reads; icon is a drawable resource id placed before the text.
     */
    interface AlertStyle {
        val theme: ConfigManager2
        val textStyler: ContentItem
        val tintColor: Int
        val backgroundColor: Int
        @get:DrawableRes val icon: Int
    }

    /**
     * Generates the overloads that Java callers and XML inflation with (context, attrs) need.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.sypi_base_alert_view, this, true)

        alertText = findViewById<TextView>(R.id.alertText)
        alertBorder = findViewById(R.id.alertBorder)

        useCompatPadding = true
        val typedValue = TypedValue()
        // With resolveRefs true, resourceId holds the drawable the theme assigns to
        // selectableItemBackground.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        foreground = ContextCompat.getDrawable(context, typedValue.resourceId)
    }

    fun applyStyle(style: AlertStyle) {
        style.theme.styles.styleCard(this)
        style.textStyler.applyLinkStyle(alertText)
        alertBorder.setBackgroundColor(style.backgroundColor)
        // Zeros leave the top, end and bottom drawable slots empty.
        alertText.setCompoundDrawablesWithIntrinsicBounds(style.icon, 0, 0, 0)
        // This tint affects only the compound icon; the border uses backgroundColor instead.
        TextViewCompat.setCompoundDrawableTintList(alertText, ColorStateList.valueOf(style.tintColor))
    }

}
