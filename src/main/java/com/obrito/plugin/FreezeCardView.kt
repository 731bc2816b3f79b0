/*
 * Builds a scrolling view for freezing a card, from a card image, a freeze toggle, a description
 * and a legal-terms section that can be folded away. bind must be called to fill in texts, styles
 * and the card image from ConfigManager2. The description ends in an info icon that is also a tap
 * target. A tap on it reports to the listener, shows or hides the terms, and announces the new
 * state for accessibility. Toggle changes are forwarded to the same listener.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

class FreezeCardView(context: Context) : NestedScrollView(context) {

    /**
     * Tap and toggle events are skipped while this is null.
     */
    var control: FreezeCardListener? = null

    init {
        // This init block must stay above the findViewById properties below. Kotlin runs
        // initializers in declaration order, so the layout has to be inflated before the lookups
        // run.
        LayoutInflater.from(context)
                .inflate(R.layout.sypi_freeze_card_view, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Stretches the inflated content to at least the scroll view's height.
        isFillViewport = true
    }

    private val legalTermsContainer: ViewGroup = findViewById(R.id.legalTermsContainer)
    private val freezeCardTitle: TextView = findViewById(R.id.freezeCardTitle)
    private val infoParagraph: TextView = findViewById(R.id.infoParagraph)
    private val legalTermsTitle: TextView = findViewById(R.id.legalTermsTitle)
    private val termsBulletsContainer: View = findViewById(R.id.termsBulletsContainer)
    private val legalTermBullet1: TextView = findViewById(R.id.legalTermBullet1)
    private val legalTermBullet2: TextView = findViewById(R.id.legalTermBullet2)
    private val legalTermBullet3: TextView = findViewById(R.id.legalTermBullet3)
    private val legalTermBullet4: TextView = findViewById(R.id.legalTermBullet4)
    private val legalTermBullet5: TextView = findViewById(R.id.legalTermBullet5)
    private val legalTermsConclusion: TextView = findViewById(R.id.legalTermsConclusion)
    private val freezeCardToggle: SwitchCompat = findViewById(R.id.freezeCardToggle)
    private val creditCard: ImageView = findViewById(R.id.creditCard)

    init {
        // The count of 5 matches the five bullet views, which are tagged with indexes 0 to 4
        // below.
        ViewAccessibility.setCollectionInfo(termsBulletsContainer, 5, 1)
        ViewAccessibility.setCollectionItemInfo(legalTermBullet1, 0, 1)
        ViewAccessibility.setCollectionItemInfo(legalTermBullet2, 1, 1)
        ViewAccessibility.setCollectionItemInfo(legalTermBullet3, 2, 1)
        ViewAccessibility.setCollectionItemInfo(legalTermBullet4, 3, 1)
        ViewAccessibility.setCollectionItemInfo(legalTermBullet5, 4, 1)
        // SwitchCompat also fires this listener when the checked state is changed in code, so
        // setToggleChecked can trigger toggleFrozen.
        freezeCardToggle.setOnCheckedChangeListener { _, checked ->
            control?.toggleFrozen(checked)
        }
    }

    /**
     * Builds the announcement text, for example the info button description followed by "
     * Expanded" while the terms container is visible.
     */
    private fun getTermsState(): String {
        val isExpanded = legalTermsContainer.visibility == View.VISIBLE
        val state = if (isExpanded) "Expanded" else "Collapsed"
        return resources.getString(R.string.sypi_freeze_card_info_button_cd) + " " + state
    }

    /**
     * Changing the state here also calls control?.toggleFrozen through the listener set in init.
     */
    fun setToggleChecked(isChecked: Boolean) {
        freezeCardToggle.isChecked = isChecked
    }

    fun bind(ss: ConfigManager2, imageUrl: String) {
        ss.styles.applyToToggle(freezeCardToggle)
        freezeCardToggle.contentDescription = ss.getContent("freezeUnfreezeCard", "freezeCardTitle").accessibilityLabel
        ss.styles.applyToContainer(legalTermsContainer)
        ss.getContent("freezeUnfreezeCard", "freezeCardTitle").applyDefaultStyle(freezeCardTitle)
        ss.getContent("freezeUnfreezeCard", "freezeCardDescription").applyDefaultStyle(infoParagraph)
        // The title and description are dimmed to 60% opacity after their default styles are
        // applied.
        freezeCardTitle.alpha = 0.6f
        infoParagraph.alpha = 0.6f
        // The two trailing spaces give the icon a character to sit on. For example, "Freeze card"
        // (11 chars) becomes 13 chars, and the icon covers index 11.
        val leadingText = ss.getContent("freezeUnfreezeCard", "freezeCardDescription").value + "  "
        infoParagraph.text = buildClickableInfo(leadingText, context, infoParagraph.lineHeight, ss)
        // Without LinkMovementMethod, the ClickableSpan on the icon would not receive taps.
        infoParagraph.movementMethod = LinkMovementMethod.getInstance()
        ss.getContent("freezeUnfreezeCard", "freezeCardInformationTitle").applyQuaternaryStyle(legalTermsTitle)
        ss.getContent("freezeUnfreezeCard", "freezeCardInformationBullet1").applyQuaternaryStyle(legalTermBullet1)
        ss.getContent("freezeUnfreezeCard", "freezeCardInformationBullet2").applyQuaternaryStyle(legalTermBullet2)
        ss.getContent("freezeUnfreezeCard", "freezeCardInformationBullet3").applyQuaternaryStyle(legalTermBullet3)
        ss.getContent("freezeUnfreezeCard", "freezeCardInformationBullet4").applyQuaternaryStyle(legalTermBullet4)
        ss.getContent("freezeUnfreezeCard", "freezeCardInformationBullet5").applyQuaternaryStyle(legalTermBullet5)
        ss.getContent("freezeUnfreezeCard", "freezeCardInformationClosing").applyQuaternaryStyle(legalTermsConclusion)
        // The loading-card drawable is shown in place of the card image until imageUrl loads.
        ImageLoader.loadImageWithPlaceholder(imageUrl, creditCard, R.drawable.sypi_ic_loading_card)
    }

    private fun buildClickableInfo(base: CharSequence,
                                   context: Context,
                                   imageSize: Int,
                                   content: ConfigManager2): SpannableString {
        //append a tap event to the information icon
        val infoIcon = ContextCompat.getDrawable(context, R.drawable.sypi_ic_info_blue)
        //the icon goes right after the trimmed text
        val imageSpanStartIndex = base.trim().length
        // The span covers exactly one character, the first of the padding spaces appended in bind.
        val infoIconEnd = imageSpanStartIndex + 1
        val baseWithIcon = SpannableString(base)

        //centered image span keeps the icon in line with the text
        infoIcon?.let {
            // Sizing the icon to the text line height keeps it as tall as one line.
            it.setBounds(0, 0, imageSize, imageSize)
            baseWithIcon.setSpan(CenteredImageSpan(infoIcon),
                    imageSpanStartIndex,
                    infoIconEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // SRC_ATOP recolors only the icon's drawn pixels with the configured icon color.
            it.colorFilter = PorterDuffColorFilter(content.styles.iconColor, PorterDuff.Mode.SRC_ATOP)
        }

        // This span has the same range as the icon, so only taps on the icon toggle the terms.
        baseWithIcon.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                control?.onMoreInfoTapped()
                // While this view itself is visible, a visible container becomes GONE and any
                // other state becomes VISIBLE. The announcement then reads the new state.
                legalTermsContainer.visibility = if (legalTermsContainer.visibility == visibility) View.GONE else View.VISIBLE
                announceForAccessibility(getTermsState())
            }
        }, imageSpanStartIndex, infoIconEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return baseWithIcon
    }
}
