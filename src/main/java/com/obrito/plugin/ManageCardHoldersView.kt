/*
 * Scrollable screen listing cardholders, with a removal disclaimer, a footer, an optional status
 * header and an add-authorized-user button. It inflates its own layout, then looks up its
 * children, and callers append one CardholderView per cardholder. bindFooter styles the footer,
 * disables the add button and hides the header; updateRemoveDisclaimer and showHeaderMessage
 * change these afterwards. Taps on the disclaimer link and the add button go to the optional
 * ManageCardHoldersListener.
 */
package com.obrito.plugin

import android.content.Context
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView

class ManageCardHoldersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    var listener: ManageCardHoldersListener? = null

    /**
     * One span is shared for the disclaimer link. It reads owner.listener at tap time, so a
     * listener set later still receives onDisclaimerClick.
     */
    private val linkSpan = LinkClickableSpan(this)

    // The layout must be inflated before the child views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_manage_card_holder, this, true)
        setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        setFillViewport(true)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so these lookups run
     * after the inflate in the init block above.
     */
    private val listView: LinearLayout = findViewById(R.id.listView)
    private val removeDisclaimerLayout: LinearLayout = findViewById(R.id.removeDisclaimerLayout)
    private val headerLayout: LinearLayout = findViewById(R.id.headerLayout)
    private var disclaimerIcon: ImageView = findViewById(R.id.ivDisclaimerIcon)
    private var headerIcon: ImageView = findViewById(R.id.ivHeaderIcon)
    val tvRemoveDisclaimer: TextView = findViewById(R.id.tvRemoveDisclaimer)
    val tvFooter: TextView = findViewById(R.id.tvFooter)
    var tvHeaderMessage: TextView = findViewById(R.id.headerMessage)
    val btnAddAuthorizedUsers: AppCompatButton = findViewById(R.id.btnAddAuthorizedUsers)
    private var footerVisible: Boolean = false

    private class LinkClickableSpan(val owner: ManageCardHoldersView) : ClickableSpan() {
        override fun onClick(view: View) {
            owner.listener?.onDisclaimerClick()
        }
    }

    /**
     * listener is read when the tap happens, so while it is null the tap does nothing.
     */
    init {
        btnAddAuthorizedUsers.setOnClickListener { listener?.onAddRequested() }
    }

    /**
     * count sets both the disclaimer text and the button state. With 3 the removal disclaimer
     * shows and the button is enabled. With 0 or -2 the reached-maximum text shows and the button
     * is disabled. With -1 the removal disclaimer shows but the button stays disabled.
     */
    fun updateRemoveDisclaimer(ss: ConfigManager2, count: Int) {
        val disclaimerText = if (count <= 0 && count != -1) {
            ss.getRef("authorizedUsers", "manageCardholders", "reachedMaximum")
        } else {
            ss.getRef("authorizedUsers", "manageCardholders", "removalDisclaimer")
        }
        disclaimerText.bindStyledText(tvRemoveDisclaimer)
        // disclaimerText.key, the style's link color and linkSpan are passed to linkify, and
        // linkSpan forwards its click to listener.onDisclaimerClick.
        ConfigManager2.linkify(tvRemoveDisclaimer, disclaimerText.key, ss.styles.linkColor, linkSpan)

        if (count > 0) {
            btnAddAuthorizedUsers.isEnabled = true
        } else if (count == -1) {
            btnAddAuthorizedUsers.isEnabled = false
        } else {
            btnAddAuthorizedUsers.isEnabled = false
        }
    }

    /**
     * Unlike addCardholder, this passes true as the third bindCardholder argument and shows the
     * member number. Each call appends a new row to listView, so the same cardholder added twice
     * shows twice.
     */
    fun addCardholderWithMemberNum(
        ss: ConfigManager2, name: String, memberNum: String, isPrimary: Boolean
    ) {
        val cardholderView = CardholderView(getContext())
        cardholderView.bindCardholder(ss, isPrimary, true)
        cardholderView.setNameAndNumber(name, memberNum)
        listView.addView(cardholderView)
    }

    fun addCardholder(ss: ConfigManager2, name: String, isPrimary: Boolean) {
        val cardholderView = CardholderView(getContext())
        cardholderView.bindCardholder(ss, isPrimary)
        cardholderView.setNameAndNumber(name)
        listView.addView(cardholderView)
    }

    /**
     * Every occurrence of footerRef.key in the footer text and in its accessibility label is
     * replaced with ss.companyName. The add button is disabled and the header hidden here, so
     * calling bindFooter after updateRemoveDisclaimer or showHeaderMessage undoes their changes.
     */
    fun bindFooter(ss: ConfigManager2, visible: Boolean) {
        footerVisible = visible

        ss.styles.styleView(removeDisclaimerLayout)
        ss.styles.tintIcon(disclaimerIcon, "primary")
        tvFooter.alpha = 0.6f
        val footerRef = ss.getRef("authorizedUsers", "manageCardholders", "footer")
        tvFooter.text = footerRef.value.replace(footerRef.key, ss.companyName)
        tvFooter.contentDescription =
            footerRef.accessibilityLabel.replace(footerRef.key, ss.companyName)
        ss.styles.styleText(tvFooter)
        val addButtonRef = ss.getRef("authorizedUsers", "manageCardholders", "addButton")
        addButtonRef.bindStyledText(btnAddAuthorizedUsers)
        btnAddAuthorizedUsers.isEnabled = false
        headerLayout.visibility = View.GONE
    }

    /**
     * The message is set as both the text and the content description. success picks the success
     * or error icon, and the header layout then becomes visible.
     */
    fun showHeaderMessage(ss: ConfigManager2, message: String, success: Boolean) {
        tvHeaderMessage.setTextColor(ss.styles.textColor)
        tvHeaderMessage.text = message
        tvHeaderMessage.contentDescription = message
        if (success) {
            headerIcon.setImageResource(R.drawable.sypi_ic_success)
        } else {
            headerIcon.setImageResource(R.drawable.sypi_ic_error)
        }
        headerLayout.visibility = View.VISIBLE
    }

    /**
     * Callbacks for the disclaimer link and the add button; neither fires while listener is null.
     */
    interface ManageCardHoldersListener {
        fun onDisclaimerClick()
        fun onAddRequested()
    }

}
