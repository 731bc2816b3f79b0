/*
 * Card that shows one cardholder's name, membership number and type: construction inflates and
 * sizes it, bindCardholder applies styling and label text from ConfigManager2, and
 * setNameAndNumber fills in the values.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

class CardholderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_cardholder_view, this, true /* attach */)

        val wrapLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        val bottomMargin = WebViewHelper.dpToPx(16f).toInt()
        wrapLayoutParams.bottomMargin = bottomMargin
        setLayoutParams(wrapLayoutParams)
        setUseCompatPadding(true)
    }

    /**
     * Kotlin runs init blocks and property initializers in source order, so these run after the
     * layout above is inflated and findViewById can find the views.
     */
    val tvCardholderName: TextView = findViewById(R.id.tvCardholderName)
    val tvMembershipNumber: TextView = findViewById(R.id.tvMemberNumber)
    val tvCardholderType: TextView = findViewById(R.id.tvCardholderType)

    fun bindCardholder(ss: ConfigManager2, isPrimaryCardholder: Boolean, showMemberNumber: Boolean = false) {
        val style = ss.palette

        style.applySurfaceBackground(this)
        style.applyOnSurfaceText(tvCardholderName)
        // The type label uses primaryCardholder or authorizedUser, depending on the flag.
        if (isPrimaryCardholder) {
            val text2 = ss.getRef("authorizedUsers", "manageCardholders", "primaryCardholder")
            text2.applyLinkStyle(tvCardholderType)
        } else {
            val text2 = ss.getRef("authorizedUsers", "manageCardholders", "authorizedUser")
            text2.applyLinkStyle(tvCardholderType)
        }
        val text3 = ss.getRef("authorizedUsers", "addCardholder", "member", "membershipNumber")
        text3.applyLinkStyle(tvMembershipNumber)

        // GONE hides the membership number and frees its space unless showMemberNumber is true.
        if (showMemberNumber)
            tvMembershipNumber.visibility = VISIBLE
        else
            tvMembershipNumber.visibility = GONE
    }

    fun setNameAndNumber(cardholderName: String, memberNumber: String = "") {
        tvCardholderName.text = cardholderName
        // Appends instead of replacing, so any text already in the view stays in front, followed
        // by one space; with the default empty memberNumber only the space is added.
        tvMembershipNumber.append(" ")
        tvMembershipNumber.append(memberNumber)
    }
}
