/*
 * A scrolling form for requesting a higher credit limit: it shows the current limit and collects a
 * desired limit and an annual income in two formatted fields. The three bind methods style the
 * content and attach validators and formatting watchers, and every formatted edit pushes the
 * parsed whole-dollar amount into `control`. The request button hides the keyboard, validates both
 * fields and calls control.submit only if both pass. The desired-limit rule asks
 * control.isValidIncrease rather than reading the field, so it relies on the watchers having
 * already written the amounts into control.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.obrito.plugin.widget.edittext.EditTextValidator
import com.obrito.plugin.widget.edittext.SyfEditText

class CreditLimitRequestView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                                defStyleAttr: Int = 0)
    : NestedScrollView(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_credit_limit_request, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Fill-viewport stretches the content to the full height of the scroll view even when the
        // form is shorter.
        isFillViewport = true
    }

    // the control that handles state and responds to events from this view
    var control: CreditLimitIncreaseFlow? = null

    // view controls
    val tvHeader: TextView = findViewById(R.id.tvHeader)
    /**
     * These lookups run in declaration order after the first init block, so they only find views
     * because the layout is inflated above them; moving them before that block would break the
     * non-null lookups.
     */
    val tvHeaderSecondary: TextView = findViewById(R.id.tvHeaderSecondary)

    val etDesiredLimit: SyfEditText = findViewById(R.id.etDesiredLimit)
    val tvIncomeMessage: TextView = findViewById(R.id.tvIncomeMessage)
    val etAnnualIncome: SyfEditText = findViewById(R.id.etAnnualIncome)
    val tvBottomCaption: TextView = findViewById(R.id.tvBottomCaption)
    val btnRequestIncrease: AppCompatButton = findViewById(R.id.btnRequestIncrease)
    val cardView : CardView = findViewById(R.id.cardView)

    /**
     * This second init runs after the button property is assigned, which is why the click listener
     * is attached here rather than in the first block.
     */
    init {
        btnRequestIncrease.setOnClickListener {
            submitIfValid()
        }
    }

    internal fun bindCreditLimits(sypi: PlugInCore){

        val styleService = sypi.styleService

        styleService.getRef("creditLimit","request","currentCreditLimit").run {
            tvHeader.text = "$value:"
        }

        val account = sypi.loadingState.account
        tvHeaderSecondary.text = ViewAccessibility.normalizeCurrency(account?.totalCreditLimit)

        val styles = styleService.styles
        styles.applyOnSurfaceText(tvHeader)
        styles.applyOnSurfaceText(tvHeaderSecondary)

        cardView.backgroundTintList = ColorStateList.valueOf(styles.surfaceColor)

        // The secondary header, income message and bottom caption are each dimmed to 60% opacity.
        tvHeaderSecondary.alpha = 0.6f
        styleService.getRef("creditLimit","request","annualNetIncomeInstructions").run {
            applyLinkStyle(tvIncomeMessage)
        }

        tvIncomeMessage.alpha = 0.6f
        styleService.getRef("creditLimit", "request", "disclaimer").run {
            applyLinkStyle(tvBottomCaption)
        }

        tvBottomCaption.alpha = 0.6f
        styleService.getRef("creditLimit", "request", "requestIncreaseButton").run {
            applyOutlineStyle(btnRequestIncrease)
        }
    }

    internal fun bindAnnualIncome(ss: ConfigManager2, initialAnnualIncome: Int?) {
        ss.getRef("creditLimit", "request", "annualNetIncomeRequiredFieldError").run {
            // The required check only needs at least one digit anywhere, and the 10-character cap
            // counts the formatted text, symbols included.
            val validator = etAnnualIncome.createValidatorWithMessages(value, ".*[0-9].*")
            etAnnualIncome.editText?.limitInputLength(10)
            // The added rule rejects values that parse to zero or less, so an entry of 0 fails
            // even though it contains a digit.
            validator.addRule(AnnualIncomeValidator(this))
            validator.addValidCallback {
                etAnnualIncome.clearFocus()
            }
        }
        addLimitTextWatcher(etAnnualIncome) { b ->
            control?.annualIncome = b
        }
        ss.getRef("creditLimit","request","annualNetIncome").run {
            applyEditTextStyle(etAnnualIncome)
        }
        if(initialAnnualIncome != null){
            // The watcher is attached before this setText, so the initial value is formatted and
            // also written into control.annualIncome.
            etAnnualIncome.setText("${initialAnnualIncome}")
        }
    }

    internal fun bindDesiredLimit(ss: ConfigManager2, initialDesiredLimit : Int?){
        val requiredMessage = ss.getRef("creditLimit","request","desiredLimitRequiredFieldError")
        val errorMessage = ss.getRef("creditLimit","request","desiredLimitValueFieldError")

        etDesiredLimit.createValidatorWithMessages(requiredMessage.value, ".*[0-9].*").let {
            // The 7-character cap likewise counts the formatted text, not just digits.
            etDesiredLimit.editText?.limitInputLength(7)
            // Together with the 7-character cap, this rule decides validity from control state
            // rather than from the value passed to isValid.
            it.addRule(DesiredLimitValidator(errorMessage, this))
        }

        addLimitTextWatcher(etDesiredLimit) { b ->
            control?.desiredLimit = b
        }

        ss.getRef("creditLimit","request","desiredLimit").let {
            it.applyEditTextStyle(etDesiredLimit)
        }

        if(initialDesiredLimit != null){
            // As with income, the watcher attached above formats this value and writes it into
            // control.desiredLimit.
            etDesiredLimit.setText("${initialDesiredLimit}")
        }
    }

    class AnnualIncomeValidator(defaultMessage : ContentItem) : EditTextValidator.Rule {

        private val errorMessage = defaultMessage.value

        override fun isValid(value: CharSequence?): Boolean {
            // A null value is invalid; otherwise only the parsed digits count, so any formatting
            // in the text does not affect the check.
            return value != null && ViewAccessibility.parseDigits(value.toString()) > 0
        }

        override fun getErrorMessage(): String {
            return "$errorMessage"
        }
    }

    internal class DesiredLimitValidator(defaultMessage : ContentItem, private val creditLimitView: CreditLimitRequestView) : EditTextValidator.Rule {

        private val errorMessage = defaultMessage.value

        override fun isValid(value: CharSequence?): Boolean {
            // Without a control the desired limit is always reported invalid.
            return creditLimitView.control?.isValidIncrease() ?: false
        }

        override fun getErrorMessage(): String {
            return errorMessage
        }
    }

    internal fun addLimitTextWatcher(text: SyfEditText, function: (Int) -> Unit) {
        val textWatcher = FormattingTextWatcher(text, function)
        text.addTextWatcher(textWatcher)
    }

    internal class FormattingTextWatcher(
        private val editText: SyfEditText,
        private val function: (Int) -> Unit
    ) : BaseTextWatcher() {

        override fun afterTextChanged(editable: Editable?) {
            // detach while reformatting so the update does not re-trigger this watcher
            editText.removeTextWatcher(this)
            // A null editable is treated as 0, so the callback still receives a number.
            val text = if(editable != null) ViewAccessibility.parseDigits(editable.toString()) else 0
            val formattedText = ViewAccessibility.formatWholeDollars(text)
            editText.setText(formattedText)
            // setText leaves the cursor at the start, so it is moved to the end of the formatted
            // text; this is skipped when the field ends up empty.
            if (editText.text?.isNotEmpty() == true) editText.setSelection(formattedText.length)
            editText.addTextWatcher(this)
            // The callback runs after the watcher is re-attached and receives the parsed Int, not
            // the formatted text.
            this.function(text)
        }
    }

    private fun submitIfValid(){
        ViewAccessibility.hideKeyboardFor(this)
        if(control != null) {
            val isValidAnnualIncome = etAnnualIncome.validate()
            val isValidDesiredLimit = etDesiredLimit.validate()
            // Both validate calls have already run, so both fields show their errors even when the
            // first one fails.
            if (isValidAnnualIncome and isValidDesiredLimit) {
                control?.submit()
            }
        }
    }
}
