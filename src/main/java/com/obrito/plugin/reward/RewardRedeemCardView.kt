/*
 * Presents a card where the user types a redemption amount; the card reformats the entry during
 * typing, checks it against the bound balance and enables the redeem button only while the amount
 * is valid. The single text watcher is detached around every programmatic setText, so the card's
 * own edits do not re-enter the handler. cardStyle is lateinit, so applyStyle must run before
 * bindRewards or any validation, and bindRewards sets the balance that validateAmount uses.
 * Confirmed amounts and auto-redeem taps go to the Listener.
 */
package com.obrito.plugin.reward

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import com.obrito.plugin.BaseTextWatcher
import com.obrito.plugin.R
import com.obrito.plugin.RedeemCardRefs
import com.obrito.plugin.Rewards
import com.obrito.plugin.ViewAccessibility
import com.obrito.plugin.widget.edittext.SyfEditText

class RewardRedeemCardView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attributes, defStyleAttr) {

    interface Listener {
        fun onRedeemRequested(amount: Int)
        fun onAutoRedeemClicked()
    }

    val tvHeader: TextView
    val tvHeaderSecondary: TextView
    val etRewardAmount: SyfEditText
    var btnRedeem: AppCompatButton
    val tvAutoRedeemPrefix: TextView
    val tvStatus: TextView
    var tvEnrollAutoRedeem: TextView

    private val textWatcher: TextWatcher = AmountTextWatcher()

    var listener: Listener? = null

    /**
     * Stays 0 until bindRewards runs, so before that every amount of at least 1 fails the balance
     * check.
     */
    var currentBalance: Int = 0

    lateinit var cardStyle: RedeemCardRefs

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_reward_redeem_view, this, true)
        this.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        this.setUseCompatPadding(true)
        tvHeader = findViewById(R.id.tvHeader)
        tvHeaderSecondary = findViewById(R.id.tvHeaderSecondary)
        etRewardAmount = findViewById(R.id.etRewardAmount)
        bindEditText(etRewardAmount)
        btnRedeem = findViewById(R.id.btnRedeem)
        // Starts disabled, and only the result of validateAmount re-enables it.
        btnRedeem.isEnabled = false
        btnRedeem.setOnClickListener { onRedeemClick(it) }
        tvAutoRedeemPrefix = findViewById(R.id.tvAutoRedeemPrefix)
        tvStatus = findViewById(R.id.tvStatus)
        tvEnrollAutoRedeem = findViewById(R.id.tvEnrollAutoRedeem)
        tvEnrollAutoRedeem.setOnClickListener { listener?.onAutoRedeemClicked() }
    }

    private inner class AmountTextWatcher : BaseTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            onAmountChanged(editable)
        }
    }

    fun applyStyle(style: RedeemCardRefs) {
        style.palette.applyTo(this)
        style.title.applyToText(tvHeader)
        style.subtitle.applyToText(tvHeaderSecondary)
        style.redeemButton.applyToButton(btnRedeem)
        style.autoRedeem.applyToText(tvAutoRedeemPrefix)
        style.fieldPlaceholder.applyTo(etRewardAmount)
        etRewardAmount.setHelperText(style.fieldDescription.value)
        this.cardStyle = style
    }

    fun bindEditText(et: SyfEditText) {
        et.addTextWatcher(textWatcher)
        et.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }
        et.setValidationListener { updateRedeemButton() }
    }

    private fun updateRedeemButton() {
        btnRedeem.isEnabled = validateAmount(ViewAccessibility.parseDigits(etRewardAmount.text.toString()))
    }

    fun onFocusChanged(v: View, hasFocus: Boolean) {
        if (v !is EditText) {
            return
        }

        // Focusing an empty field shows a zero amount as a starting value. Losing focus re-runs
        // validation, so leaving the field updates the error and the button.
        if (hasFocus && v.length() == 0) {
            // Detach the watcher so the placeholder amount is not reformatted
            etRewardAmount.removeTextWatcher(textWatcher)
            v.setText("$0.00")
            etRewardAmount.addTextWatcher(textWatcher)
        }

        if (!hasFocus) {
            updateRedeemButton()
        }
    }

    /**
     * Returns at the first failing rule. An amount below 1 shows the field description as the
     * error, and an amount above currentBalance shows fieldError; otherwise the error is cleared.
     * For example, with a balance of 50, an amount of 0 fails the first check, 75 fails the second
     * and 20 passes.
     */
    private fun validateAmount(amount: Int): Boolean {
        if (amount < 1) {
            etRewardAmount.setError(cardStyle.fieldDescription.value)
            return false
        }
        if (amount > currentBalance) {
            etRewardAmount.setError(cardStyle.fieldError.value)
            return false
        }
        etRewardAmount.setError("")
        return true
    }

    fun onAmountChanged(editable: Editable) {
        // Emptying the field returns early, so no reformat or validation happens and the button
        // keeps its previous state.
        if (editable.isEmpty()) {
            return
        }

        val editText = etRewardAmount
        editText.removeTextWatcher(textWatcher)
        val digits = ViewAccessibility.parseDigits(editable.toString())
        val formatted = ViewAccessibility.formatCurrency(digits)
        // When formatCurrency gives null, the typed text stays as entered, yet validation still
        // uses the parsed digits. After reformatting, the cursor moves to the end so that further
        // typing appends.
        if (formatted != null) {
            editText.setText(formatted)
            editText.setSelection(formatted.length)
        }
        btnRedeem.isEnabled = validateAmount(digits)
        editText.addTextWatcher(textWatcher)
    }

    private fun onRedeemClick(view: View) {
        // Without a listener the click is ignored. The text is parsed and validated again at click
        // time, so the value sent is the one just checked.
        val l = listener ?: return
        val amountDigits = ViewAccessibility.parseDigits(etRewardAmount.text.toString())
        if (!validateAmount(amountDigits)) {
            return
        }
        l.onRedeemRequested(amountDigits)
    }

    fun bindRewards(rewards: Rewards) {
        // The enrollment flag selects both the status text and whether the link offers to unenroll
        // or to enroll.
        if (rewards.autoRedeemEnroll) {
            cardStyle.autoRedeemOn.applyToText(tvStatus)
            cardStyle.unenrollButton.applyTo(tvEnrollAutoRedeem)
        } else {
            cardStyle.autoRedeemOff.applyToText(tvStatus)
            cardStyle.enrollButton.applyTo(tvEnrollAutoRedeem)
        }
        currentBalance = rewards.currentBalance
    }

}
