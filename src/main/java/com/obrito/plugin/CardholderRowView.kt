/*
 * Shows one selectable cardholder card with a name, a membership number, a radio button and a
 * date-of-birth field that stays hidden until show() is called. bind() styles the views and,
 * through setFormValidator, attaches the date validator, input length and the two text watchers,
 * so it has to run before the date field is edited. Checking the radio button reports
 * onItemSelected to the listener. Every edit of the date text reports onItemChecked with the
 * field's current validity. Together these tell the listener which row was picked and whether its
 * date is acceptable, and reset() returns the row to unchecked, hidden and empty.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import com.obrito.plugin.widget.edittext.DateFieldValidator
import com.obrito.plugin.widget.edittext.SyfEditText

class CardholderRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    val tvCardholderName: TextView
    val tvMembershipNumber: TextView
    val radioButton: AppCompatRadioButton
    val etDate: SyfEditText
    /**
     * Created in init, but registered on etDate only when setFormValidator runs from bind.
     */
    private val dateWatcher: DateTextWatcher

    /**
     * Reading either name before setMemberDetails throws UninitializedPropertyAccessException.
     */
    lateinit var firstName: String
    lateinit var lastName: String

    /**
     * When this is null, selection and date changes are not reported anywhere.
     */
    var listener: AuthUserListener? = null

    init {
        dateWatcher = DateTextWatcher()
        // attachToRoot is true, so the layout's views become children of this card and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.sypi_member_add_auth_user_item, this, true)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin = WebViewHelper.dpToPx(16f).toInt()
        setLayoutParams(layoutParams)
        setUseCompatPadding(true)
        tvCardholderName = findViewById(R.id.tvCardholderName)
        tvMembershipNumber = findViewById(R.id.tvMemberNumber)
        radioButton = findViewById(R.id.radioButton)
        radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            onRadioCheckedChanged(
                buttonView,
                isChecked
            )
        }
        etDate = findViewById(R.id.etDate)
        // The date field starts hidden and only show() makes it visible.
        etDate.setVisibility(GONE)
    }

    /**
     * Called from DateTextWatcher with the enclosing row on every text change.
     */
    private fun handleDateTextChanged(row: CardholderRowView) {
        row.notifyListener()
    }

    private fun setFormValidator(ss: ConfigManager2) {
        val regex = ss.businessRules.findString(
            "validation",
            "dob",
            "regex"
        )
        val length = ss.businessRules.findInt(
            "validation",
            "dob",
            "maxCharacters"
        )
        val errorMessage = ss.businessRules.findString(
            "constants",
            "genericError"
        )
        val helper = ss.getContent(
            "authorizedUsers",
            "addCardholder",
            "dateOfBirthHelper"
        ).value
        val validator = DateFieldValidator(etDate, helper, errorMessage, regex, false)
        etDate.setValidator(validator)
        etDate.setInputLength(length)
        etDate.addTextWatcher(DateSlashFormatter())
        etDate.addTextWatcher(dateWatcher)
    }

    /**
     * Unchecking fires the change listener with isChecked false, which onRadioCheckedChanged
     * ignores, so reset reports no selection.
     */
    fun reset() {
        radioButton.setChecked(false)
        etDate.setVisibility(GONE)
        etDate.setText("")
    }

    /**
     * Sends this row and the current result of etDate.isValid(); nothing happens without a
     * listener.
     */
    fun notifyListener() {
        if (listener != null) {
            listener!!.onItemChecked(this, etDate.isValid())
        }
    }

    fun show() {
        etDate.setVisibility(VISIBLE)
    }

    private fun onRadioCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only a change to checked is reported; unchecking is ignored.
        if (isChecked && listener != null) {
            listener!!.onItemSelected(this)
        }
    }

    /**
     * The name is shown as first and last name joined by one space. The member number is appended
     * to whatever text the view already holds rather than replacing it.
     */
    fun setMemberDetails(fname: String, lname: String, memberNumber: String) {
        firstName = fname
        lastName = lname
        tvCardholderName.text = "$fname $lname"
        tvMembershipNumber.append(memberNumber)
    }

    fun bind(ss: ConfigManager2) {
        val styles = ss.styles
        styles.applySurfaceBackground(this)
        styles.applyOnSurfaceText(tvCardholderName)
        styles.applyCheckStyle(radioButton)
        val field = ss.getContent(
            "authorizedUsers",
            "addCardholder",
            "dateOfBirth"
        )
        field.bindEditText(etDate)
        ss.getContent(
            "authorizedUsers",
            "addCardholder",
            "member",
            "membershipNumber"
        ).applyLinkStyle(tvMembershipNumber)
        // Validation is set up last, after the date field has been bound to its content.
        setFormValidator(ss)
    }

    /**
     * Declared inner so it can reach the enclosing row; onTextChanged is its only override.
     */
    inner class DateTextWatcher : BaseTextWatcher() {
        public override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            handleDateTextChanged(this@CardholderRowView)
        }
    }

    /**
     * onItemSelected fires when the radio button becomes checked; onItemChecked fires on each date
     * edit and carries the field's validity.
     */
    interface AuthUserListener {
        fun onItemSelected(row: CardholderRowView?)
        fun onItemChecked(row: CardholderRowView?, valid: Boolean)
    }
}
