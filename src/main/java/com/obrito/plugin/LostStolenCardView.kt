/*
 * Builds the lost or stolen card screen as a vertical LinearLayout that inflates its layout into
 * itself and looks up every child once in init. User actions leave only through listener: tapping
 * the freeze option calls onFreezeSelected, and the submit button reports whichever of the Yes and
 * No radio buttons is checked. applyStyle does the styling and state pass: it styles each view
 * from LostStolenStyles, configures the freeze option, writes the header through showError and
 * preselects a radio button from the card's frozen state. setFreezeVisible shows or hides the
 * freeze option together with its title.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import com.obrito.plugin.cardhub.OptionView
import com.obrito.plugin.coreviews.TransactionCardView

class LostStolenCardView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * These are the three user choices; this view only reports them and takes no action of its
     * own.
     */
    interface LostStolenCardListener {
        fun onFreezeSelected()

        fun onYesSelected()

        fun onNoSelected()
    }

    /**
     * While this is null, taps are dropped; it can be set or replaced at any time, since each
     * handler reads it at click time.
     */
    var listener: LostStolenCardListener? = null

    val headerLayout: LinearLayout
    val ivHeaderIcon: ImageView
    val tvHeaderMessage: TextView
    val tvFreezeTitle: TextView
    val lsFreeze: OptionView
    val tvTransactionsTitle: TextView
    val transactionCardView: TransactionCardView
    val rbCard: CardView
    val radioGroup: RadioGroup
    val rbYesButton: AppCompatRadioButton
    val rbNoButton: AppCompatRadioButton
    val divider: View
    val divider2: View
    val tvFooter: TextView
    val tvFooterSubtitle1: TextView
    val tvFooterDescription1: TextView
    val tvFooterSubtitle2: TextView
    val tvFooterDescription2: TextView
    val tvFooterSubtitle3: TextView
    val tvFooterDescription3: TextView
    val btnSubmit: AppCompatButton
    val groupViewStatement: Group

    init {
        layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        orientation = VERTICAL

        // attachToRoot is true, so the layout's children are added to this view and the returned
        // view is this view itself; the lookups below search this view's own children.
        val view = LayoutInflater.from(context).inflate(R.layout.sypi_lost_stolen_card, this, true)

        headerLayout = view.findViewById(R.id.headerLayout)
        ivHeaderIcon = view.findViewById(R.id.ivHeaderIcon)
        tvHeaderMessage = view.findViewById(R.id.headerMessage)
        tvFreezeTitle = view.findViewById(R.id.tvFreezeTitle)
        lsFreeze = view.findViewById(R.id.lsFreeze)
        tvTransactionsTitle = view.findViewById(R.id.tvTransactionsTitle)
        transactionCardView = view.findViewById(R.id.transactionCardView)
        rbCard = view.findViewById(R.id.rbCard)
        radioGroup = view.findViewById(R.id.radioGroup)
        rbYesButton = view.findViewById(R.id.rbYesButton)
        rbNoButton = view.findViewById(R.id.rbNoButton)
        divider = view.findViewById(R.id.divider)
        divider2 = view.findViewById(R.id.divider2)
        tvFooter = view.findViewById(R.id.tvFooter)
        tvFooterSubtitle1 = view.findViewById(R.id.tvFooterSubtitle1)
        tvFooterDescription1 = view.findViewById(R.id.tvFooterDescription1)
        tvFooterSubtitle2 = view.findViewById(R.id.tvFooterSubtitle2)
        tvFooterDescription2 = view.findViewById(R.id.tvFooterDescription2)
        tvFooterSubtitle3 = view.findViewById(R.id.tvFooterSubtitle3)
        tvFooterDescription3 = view.findViewById(R.id.tvFooterDescription3)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        groupViewStatement = view.findViewById(R.id.groupViewStatement)
        // Listeners are attached only after every view field is assigned, because they use
        // lsFreeze and btnSubmit.
        setupClickListeners()
    }

    private fun setupClickListeners() {
        lsFreeze.setOnClickListener { onFreezeOptionClicked(it) }
        btnSubmit.setOnClickListener { onSubmitClicked(it) }
    }

    /**
     * The clicked view is not used; the listener is only notified.
     */
    private fun onFreezeOptionClicked(view: View) {
        listener?.onFreezeSelected()
    }

    private fun onSubmitClicked(view: View) {
        // checkedRadioButtonId is -1 when nothing is checked, so submitting with no selection
        // calls no callback.
        when (radioGroup.checkedRadioButtonId) {
            R.id.rbYesButton -> listener?.onYesSelected()
            R.id.rbNoButton -> listener?.onNoSelected()
        }
    }

    fun applyStyle(style: LostStolenStyles, cardFrozen: Boolean) {
        val cardStyle = style.cardStyle
        // The dividers and header share the quaternary background; showError then sets the header
        // text to the matching onQuaternary color.
        cardStyle.applySurfaceBackground(rbCard)
        cardStyle.applyQuaternaryBackground(divider)
        cardStyle.applyQuaternaryBackground(divider2)
        cardStyle.applyQuaternaryBackground(headerLayout)
        style.freezeTitle.applyTextStyle(tvFreezeTitle)
        style.transactionTitle.applyTextStyle(tvTransactionsTitle)
        style.yesButton.applyRadioButtonStyle(rbYesButton)
        style.noButton.applyRadioButtonStyle(rbNoButton)
        style.footerTitle.applyTextStyle(tvFooter)
        style.footerSubtitle1.applyTextStyle(tvFooterSubtitle1)
        style.footerSubtitle2.applyTextStyle(tvFooterSubtitle2)
        style.footerSubtitle3.applyTextStyle(tvFooterSubtitle3)
        style.footerDescription1.applyTextStyle(tvFooterDescription1)
        style.footerDescription2.applyTextStyle(tvFooterDescription2)
        style.footerDescription3.applyTextStyle(tvFooterDescription3)
        style.submitButton.applyButtonStyle(btnSubmit)

        lsFreeze.configure(style.sharedState, R.drawable.ic_sypi_snowflake, style.freezeSubtitle.value)
        lsFreeze.tvTitle.id = R.id.tvFreezeOptionLabel
        lsFreeze.ivIcon.id = R.id.ivFreezeOptionIcon
        lsFreeze.ivArrow.id = R.id.ivFreezeOptionCaret

        // The header always gets the error icon, with the styled header text as its message.
        showError(style, style.header.value)

        // set segmented button to reflect status on load
        rbYesButton.isChecked = !cardFrozen
        // For example, cardFrozen true checks No and unchecks Yes, and false does the reverse.
        rbNoButton.isChecked = cardFrozen
    }

    /**
     * GONE rather than INVISIBLE is used, so the hidden option and its title take up no space in
     * the layout.
     */
    fun setFreezeVisible(visible: Boolean) {
        if (visible) {
            lsFreeze.visibility = View.VISIBLE
            tvFreezeTitle.visibility = View.VISIBLE
        } else {
            lsFreeze.visibility = View.GONE
            tvFreezeTitle.visibility = View.GONE
        }
    }

    /**
     * The text and the content description get the same message so accessibility services read it;
     * the icon is the error drawable whatever the message says.
     */
    fun showError(ss: LostStolenStyles, message: String) {
        tvHeaderMessage.setTextColor(ss.cardStyle.onQuaternaryColor)
        tvHeaderMessage.text = message
        tvHeaderMessage.contentDescription = message
        ivHeaderIcon.setImageResource(R.drawable.sypi_ic_error)
    }

}
