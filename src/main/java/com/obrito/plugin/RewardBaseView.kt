/*
 * Base layout for reward screens. It inflates a shared layout into a full-size scroll view and
 * exposes a header, a floating card for content, an area for extra views below it, and two
 * buttons. Subclasses add views through addContent or moreContentLayout, set the header, and call
 * applyStyle to color each part from ConfigManager2 styles.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat

abstract class RewardBaseView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : NestedScrollView(context, attributeSet, defStyle) {
    val headerLayout: LinearLayout
    val moreContentLayout: LinearLayout
    val headerText: TextView
    val floatingContentLayout: CardView
    val topBackground: View
    val bottomBackground: View
    val rewardDivider: View
    val primaryButton: AppCompatButton
    val secondaryButton: AppCompatButton
    /**
     * Null until it is set, so taps before then do nothing.
     */
    var listener: Listener? = null

    interface Listener {
        fun onPrimaryClick(view: View)
        fun onSecondaryClick(view: View)
    }

    /**
     * Every non-null view field is assigned here, so all of them are ready before any subclass
     * init block runs.
     */
    init {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Stretches the content to the scroll view's height when the content is shorter.
        isFillViewport = true
        // attachToRoot is true, so the layout is added to this view and the returned view is this
        // view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.sypi_base_reward_view, this, true)
        headerLayout = view.findViewById(R.id.headerLayout)
        moreContentLayout = view.findViewById(R.id.moreContentLayout)
        headerText = view.findViewById(R.id.headerText)
        floatingContentLayout = view.findViewById(R.id.floatingContentLayout)
        topBackground = view.findViewById(R.id.topBackground)
        bottomBackground = view.findViewById(R.id.bottomBackground)
        rewardDivider = view.findViewById(R.id.rewardDivider)
        primaryButton = view.findViewById(R.id.primaryButton)
        primaryButton.setOnClickListener { listener?.onSecondaryClick(primaryButton) }
        secondaryButton = view.findViewById(R.id.secondaryButton)
        secondaryButton.setOnClickListener { listener?.onPrimaryClick(primaryButton) }
    }

    /**
     * An empty text hides the header, and its contentDescription is then left unchanged.
     */
    fun setHeader(text: String, contentDescription: String) {
        if (!TextUtils.isEmpty(text)) {
            headerText.text = text
            headerText.contentDescription = contentDescription
            headerText.visibility = View.VISIBLE
        } else {
            headerText.visibility = View.GONE
        }
    }

    fun addContent(contentView: View) {
        floatingContentLayout.addView(contentView)
    }

    fun setSecondaryVisible(visible: Boolean) {
        secondaryButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Returned unattached, at full width with 12dp bottom padding and the footnote style; the
     * caller must add it to a layout.
     */
    fun createFooterText(): TextView {
        val tv = TextView(context)
        tv.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        tv.setPadding(0, 0, 0, WebViewHelper.dpToPx(12f).toInt())
        TextViewCompat.setTextAppearance(tv, R.style.sypi_footnote)
        return tv
    }

    open fun applyStyle(ss: ConfigManager2) {
        val styles = ss.styles
        styles.applyBackground(this)
        styles.applyPrimaryViewBackground(headerLayout)
        styles.applyOnPrimaryText(headerText)
        styles.applySurfaceBackground(floatingContentLayout)
        styles.applySecondaryButton(primaryButton)
        styles.applyTertiaryButton(secondaryButton)
        styles.applyPrimaryViewBackground(topBackground)
        styles.applyBackground(bottomBackground)
        // Tints the header's compound drawables with the same onPrimaryColor used for the header
        // text.
        TextViewCompat.setCompoundDrawableTintList(headerText, ColorStateList.valueOf(styles.onPrimaryColor))
    }

    fun dpToPx(dp: Float): Float = WebViewHelper.dpToPx(dp)
}
