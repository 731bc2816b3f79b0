/*
 * Card activation view that collects an annual net income figure alongside the CVV from
 * CardActivationView. applyStyle attaches a currency watcher that rechecks the income on every
 * edit. updateActivateEnabled enables the activate button only for a valid CVV and a positive
 * income. The income disclaimer shows only while the income field has focus. On activation the
 * parsed income is passed to the listener with two zeros appended.
 */
package com.obrito.plugin

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.TextView
import com.obrito.plugin.widget.edittext.SyfEditText
import com.obrito.plugin.widget.edittext.ValidatedEditText

class AnnualNetIncomeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardActivationView(context, attrs, defStyleAttr), OnFocusChangeListener {

    internal val tvDisclaimer: TextView = findViewById(R.id.tvDisclaimer)
    internal val etAnnualNetIncome: SyfEditText = findViewById(R.id.etAnnualNetIncome)
    private val annualNetIncomeText: ValidatedEditText = findViewById(R.id.textAnnualNetIncome)

    init {
        tvDisclaimer.visibility = GONE
        etAnnualNetIncome.visibility = VISIBLE
        annualNetIncomeText.visibility = VISIBLE
        etAnnualNetIncome.onFocusChangeListener = this
    }

    override fun onActivateClick(view: View) {
        // Two zeros are appended to the parsed value, so if parseDigits returns 1234 the listener
        // receives "123400".
        val income = ViewAccessibility.parseDigits(etAnnualNetIncome.getTextAsString())
        listener?.onActivateCard(cvvInput.getTextAsString(), income.toString() + "00")
    }

    override fun applyStyle(viewStyle: ActivateCardStyleConfig) {
        super.applyStyle(viewStyle)

        viewStyle.incomeDisclaimerRef.bindStyledText(tvDisclaimer)
        viewStyle.productStyle.styleView(tvDisclaimer)

        viewStyle.incomeTextFieldPlaceholderRef.bindPlaceholder(etAnnualNetIncome)
        // The watcher is added inside applyStyle, so each applyStyle call adds one more watcher to
        // the field; its length limit comes from incomeMaxCharacters in the style.
        etAnnualNetIncome.addTextWatcher(object :
            CurrencyTextWatcher(etAnnualNetIncome, viewStyle.incomeMaxCharacters) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                val income = ViewAccessibility.parseDigits(editText.getTextAsString())
                // Zero or an empty field counts as invalid and shows the income error. Only a
                // positive amount clears the error; the button is rechecked either way.
                if (income > 0) {
                    updateActivateEnabled()
                    editText.isErrorEnabled = false
                } else {
                    updateActivateEnabled()
                    etAnnualNetIncome.error = viewStyle.incomeErrorRef.value
                    editText.isErrorEnabled = true
                }
            }
        })
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            tvDisclaimer.visibility = VISIBLE
        } else {
            tvDisclaimer.visibility = GONE
        }
    }

    /**
     * Both conditions must hold: a valid CVV with income 0, or income 500 with an invalid CVV,
     * leaves the button disabled. The income watcher calls this after every edit.
     */
    override fun updateActivateEnabled() {
        val income = ViewAccessibility.parseDigits(etAnnualNetIncome.getTextAsString())
        activateButton.isEnabled = cvvInput.isValid() && income > 0
    }

}
