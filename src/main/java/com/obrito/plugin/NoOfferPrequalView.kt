/*
 * Renders a full-screen, scrollable notice that no prequalification offer is available, with a
 * header, a message holding a tappable credit report link, a reference-number footer and a close
 * button. init inflates the layout and binds the views, and populate later styles them and fills
 * their text from the config manager. Taps on the link and on the close button go to the presenter
 * in control, and nothing happens while control is null.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

class NoOfferPrequalView(context: Context) : NestedScrollView(context) {

    var control: NoOfferPrequalPresenter? = null

    lateinit var headerLayout: ConstraintLayout
    lateinit var floatingContentLayout: CardView
    lateinit var headerIcon: ImageView
    lateinit var headerText: TextView
    lateinit var messageText: TextView
    lateinit var footerText: TextView
    lateinit var closeButton: AppCompatButton

    /**
     * The clickable span covers the link part of the message, and overriding updateDrawState keeps
     * that link from being underlined.
     */
    val messageLinkSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            control?.onCreditReportClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // This stretches the content to fill the viewport when it is shorter than the scroll view.
        isFillViewport = true
        LayoutInflater.from(context).inflate(R.layout.sypi_no_offer_prequal_view, this, true)
        // bindViews must run before bindCloseButton, which reads the lateinit closeButton.
        bindViews()
        bindCloseButton()
    }

    private fun bindCloseButton() {
        closeButton.setOnClickListener {
            control?.onCloseClick()
        }

    }

    private fun bindViews() {
        headerLayout = findViewById(R.id.headerLayout)
        headerIcon = findViewById(R.id.headerIcon)
        headerText = findViewById(R.id.headerText)
        footerText = findViewById(R.id.footerText)
        messageText = findViewById(R.id.message)
        floatingContentLayout = findViewById(R.id.floatingContentLayout)
        closeButton = findViewById(R.id.closeBtn)
    }

    fun populate(configManager: ConfigManager2, referenceNumber: String) {
        val styles: FormStyle = configManager.styles
        styles.applyBackground(this)
        styles.applyPrimaryBackground(headerLayout)
        styles.applySurfaceBackground(floatingContentLayout)
        headerIcon.imageTintList = ColorStateList.valueOf(styles.onPrimaryColor)

        val headerContent: ContentItem =
            configManager.getContent("apply", "prequal", "noOffer", "header")
        headerContent.applyErrorStyle(headerText)


        val closeContent: ContentItem =
            configManager.getContent("apply", "quickScreen", "errorView", "closeButton")
        closeContent.applyOutlineStyle(closeButton)


        val reference: String =
            configManager.getContent("apply", "prequal", "noOffer", "reference").value
        // The label and the number are joined with one space, so label "Ref #" and number "1234"
        // give "Ref # 1234".
        footerText.text = "$reference $referenceNumber"
        footerText.alpha = 0.6F
        styles.applyOnSurfaceText(footerText)


        val linkContent: ContentItem =
            configManager.getContent("apply", "prequal", "noOffer", "messageLinkText")
        val linkTitle: String = linkContent.value
        // The span runs from the first place the content key appears in the text to the end of the
        // text. For example, value "See your report" with key "report" gives a span from 9 to 15.
        // If the key does not appear, indexOf returns -1.
        val indexOfLink = linkTitle.indexOf(linkContent.key)
        val endOfLink = linkTitle.length
        messageText.setTextColor(styles.onBackgroundColor)
        messageText.text = linkTitle
        ConfigManager2.applySpan(messageText, indexOfLink, endOfLink, styles.linkColor, messageLinkSpan)
    }
}
