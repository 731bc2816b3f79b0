/*
 * Shows the prequalification details form inside a scroll view and decides when its Continue
 * button may be used. bindContent must run once after construction. It loads text, error messages
 * and validation patterns from a ConfigManager2, styles the disclosures and the statement choice,
 * and attaches focus listeners and text watchers. On each keystroke a watcher runs canContinue,
 * which re-checks date of birth, income, email and the optional associate ID, then enables or
 * disables the button. Continue copies the fields into one ApplyFormData, converting the birth
 * date from MM/dd/yyyy to yyyyMMdd, and hands it to the attached PrequalApplyPresenter;
 * populateForm reverses that conversion to refill the fields.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import com.obrito.plugin.widget.ToggleChip
import com.obrito.plugin.widget.edittext.SyfEditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Inflates its layout into itself and stretches it to fill the viewport. The view fields are bound
 * by the end of construction, but the pattern and error-message fields stay unset until
 * bindContent runs, so no validation method may be called before it.
 */
class PrequalDetailsView(context: Context) : NestedScrollView(context) {

    /**
     * Storage format for the birth date in ApplyFormData, e.g. 19900415. collectFormData writes it
     * and populateForm reads it.
     */
    private val compactDateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    /**
     * The format the user types, e.g. 04/15/1990. It is set non-lenient before each parse, so an
     * impossible date such as 02/30/2000 fails to parse instead of rolling over.
     */
    private val displayDateFormat: SimpleDateFormat

    /**
     * Compiled once in bindContent from the business-rule dob regex, then matched against the
     * whole input by isDobPatternValid.
     */
    private lateinit var dobRegexPattern: Pattern
    /**
     * Raw regex source for income. validateIncome compiles it on every call and matches it against
     * the amount after $ and commas are stripped.
     */
    private lateinit var incomePattern: String

    /**
     * Every call into the presenter goes through a null check. Without one, the form still
     * validates but reports no taps, choices or submissions.
     */
    var control: PrequalApplyPresenter? = null

    private lateinit var tvHeaderTitle: TextView
    private lateinit var etDob: SyfEditText
    private lateinit var etEmailAddr: SyfEditText
    private lateinit var etIncome: SyfEditText
    private lateinit var etAssociateId: SyfEditText

    private lateinit var disclosureOne: TextView
    private lateinit var disclosureLinkText: TextView
    private lateinit var disclosureTwo: TextView
    private lateinit var disclosureThree: TextView
    private lateinit var tvIncomeDisclaimer: TextView

    lateinit var statementOptions: ViewGroup
    lateinit var statementButtons: RadioGroup
    lateinit var electronicDisclaimer: ViewGroup
    lateinit var electronicLabel: TextView
    lateinit var papaerDisclaimer: ViewGroup
    lateinit var papaerLabel: TextView
    lateinit var btnContinue: AppCompatButton

    /**
     * Assigned in init after bindViews. bindContent attaches it to the link substring of
     * disclosureLinkText.
     */
    private val linkSpan: ClickableSpan

    /**
     * Set by bindDisclaimers when the matching config text is non-empty. The show methods do
     * nothing while their flag is false.
     */
    var electronicDisclaimerOn = false
    var paperDisclaimerOn = false

    /**
     * One instance reused across submissions: collectFormData overwrites its fields in place and
     * returns it, and populateForm replaces it.
     */
    private var formData = ApplyFormData()

    /**
     * These three messages are read from config in bindContent. The validators assign them as
     * field errors.
     */
    private lateinit var genericError: String
    private lateinit var dobError: String
    private lateinit var incomeError: String

    init {
        displayDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isFillViewport = true

        // Inflates the layout into this view itself, so bindViews can reach every child with
        // findViewById.
        LayoutInflater.from(context).inflate(R.layout.sypi_prequal_details, this, true)
        bindViews()

        // link span notifies the control when the disclosure link is tapped
        linkSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                control?.trackConsentTap()
            }

            // Turns off the underline that ClickableSpan draws by default for the link text.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
    }

    private fun bindViews() {
        statementOptions = findViewById(R.id.statementOptions)
        // The radio group is looked up inside the statement options container.
        statementButtons = statementOptions.findViewById(R.id.optionGroup)

        electronicDisclaimer = findViewById(R.id.electronicDisclaimer)
        // Both disclaimer containers hold a child with the same id, label, so each label is found
        // within its own container.
        electronicLabel = electronicDisclaimer.findViewById(R.id.label)

        papaerDisclaimer = findViewById(R.id.papaerDisclaimer)
        papaerLabel = papaerDisclaimer.findViewById(R.id.label)

        tvHeaderTitle = findViewById(R.id.tvHeaderTitle)

        etDob = findViewById(R.id.etDob)
        etEmailAddr = findViewById(R.id.etEmailAddr)
        etIncome = findViewById(R.id.etIncome)
        etAssociateId = findViewById(R.id.etAssociateId)

        btnContinue = findViewById(R.id.btnContinue)

        disclosureOne = findViewById(R.id.disclosureOne)
        disclosureLinkText = findViewById(R.id.disclosureLinkText)
        disclosureTwo = findViewById(R.id.disclosureTwo)
        disclosureThree = findViewById(R.id.disclosureThree)
        tvIncomeDisclaimer = findViewById(R.id.tvIncomeDisclaimer)
    }

    // ---------------------------- Form Validation ----------------------------------

    fun canContinue(): Boolean {
        // Checks fields in a fixed order and returns false at the first failure. It also has side
        // effects: validateDob and validateIncome set or clear field error messages as they run.
        // Email is required only while its field is visible. The associate ID is optional when
        // visible and is validated only when non-empty.
        if (TextUtils.isEmpty(etDob.text))
            return false

        if (!validateDob())
            return false

        if (TextUtils.isEmpty(etIncome.text))
            return false

        if (!validateIncome())
            return false

        if (etEmailAddr.visibility == VISIBLE) {
            if (TextUtils.isEmpty(etEmailAddr.text))
                return false

            if (!etEmailAddr.isValid)
                return false
        }

        if (etAssociateId.visibility == VISIBLE) {
            if (!TextUtils.isEmpty(etAssociateId.text)) {
                if (!etAssociateId.isValid) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Two-stage check: first the config regex, then a real-date and age test. A pattern mismatch
     * shows dobError only when showErrorMsg is true; the focus-loss listener passes true, while
     * canContinue uses the default false. A date that matches but fails the second stage always
     * shows genericError. Success clears any error.
     */
    fun validateDob(showErrorMsg: Boolean = false): Boolean {
        val valid = isDobPatternValid()

        if (!valid) {
            if (showErrorMsg)
                etDob.error = dobError
            return false
        }

        // For example, 02/30/2000 may pass the regex, but parseDob returns null for it, and that
        // null is what DateHelper.isOlderThan18 receives.
        if(!isDobDateValid()) {
            etDob.error = genericError
            return false
        }

        etDob.error = null
        return true
    }

    /**
     * Empty input is rejected before matching. matches() requires the whole string to fit the
     * pattern, not just a substring.
     */
    fun isDobPatternValid(): Boolean {
        val input = etDob.textAsString

        if (TextUtils.isEmpty(input))
            return false

        val m = dobRegexPattern.matcher(input)
        return m.matches()
    }



    fun isDobDateValid(): Boolean {
        val date = parseDob(etDob)
        return DateHelper.isOlderThan18(date)
    }

    /**
     * Returns null rather than throwing when the text does not parse as MM/dd/yyyy, e.g.
     * 13/01/2000. A null argument becomes the string null, which also fails to parse.
     */
    fun parseDob(dobInput: SyfEditText?): Date? {
        var date: Date? = null

        try {
            displayDateFormat.isLenient = false
            date = displayDateFormat.parse("${dobInput?.text}")
        } catch (t: Throwable) {

        }
        return date
    }

    /**
     * RadioGroup reports a negative id when nothing is checked, which gives null. Any checked id
     * other than optElectronic counts as paper and gives false.
     */
    fun getElectronicChoice(): Boolean? {
        val sid = statementButtons.checkedRadioButtonId
        if (sid < 0)
            return null

        return sid == R.id.optElectronic
    }

    /**
     * Empty input sets incomeError. Otherwise $ and commas are removed before matching, e.g.
     * $52,000 becomes 52000. Any exception, such as an invalid pattern in config, shows
     * genericError instead.
     */
    private fun validateIncome(): Boolean {

        val input = etIncome.text

        if (input == null || input.isEmpty()) {
            etIncome.error = incomeError
            return false
        }

        try {
            val sinput = input.toString()
            // remove $ and , from the amount
            val amount = sinput.replace("[$,]".toRegex(), "")

            val pattern = Pattern.compile(incomePattern)
            val m = pattern.matcher(amount)
            if (!m.matches()) {
                etIncome.error = incomeError
                return false
            }
            etIncome.error = null
        } catch (t: Exception) {
            etIncome.error = genericError
            return false
        }
        return true
    }




    // ---------------------------- ControlNotifications ----------------------------------
    fun collectFormData(): ApplyFormData {
        // Overwrites the shared formData in place and returns that same instance. The dob is
        // converted, e.g. 04/15/1990 to 19900415. If the text does not parse, formData.dob keeps
        // its previous value.
        formData.emailAddress = "${etEmailAddr.text}"
        formData.income = "${etIncome.text}"
        formData.associateId = "${etAssociateId.text}"

        // convert dob input to compact format of yyyyMMdd
        try {
            displayDateFormat.isLenient = false
            val inputDob = "${etDob.text}"
            val dob = displayDateFormat.parse(inputDob)
            if (dob != null)
                formData.dob = compactDateFormat.format(dob)
        } catch (e: Throwable) { }

        // Null when no statement option is checked.
        formData.electronicStatements = getElectronicChoice()
        return formData
    }



    // ---------------------------- Disclaimer ----------------------------------

    private fun showElectronicDisclaimer() {
        // Showing one disclaimer hides the other, but only while this one's flag is on. When the
        // flag is off, both keep their current visibility.
        if(!electronicDisclaimerOn) return
        electronicDisclaimer.visibility = VISIBLE
        papaerDisclaimer.visibility = GONE
    }

    private fun showPaperDisclaimer() {
        if(!paperDisclaimerOn) return
        papaerDisclaimer.visibility = VISIBLE
        electronicDisclaimer.visibility = GONE
    }

    // ------------------------------ binding contents ----------------------------

    fun attachControl(control: PrequalApplyPresenter?) {
        this.control = control
    }

    /**
     * Fills the lateinit pattern and message fields, so it must run before any validation or
     * watcher callback. The order inside matters: messages and patterns are set before the
     * watchers that use them, and the button's initial enabled state is computed last, once every
     * field has its rules.
     */
    fun bindContent(ss: ConfigManager2) {
        val styles = ss.styles

        styles.applyBackground(this)


        // -------------- header title -------------------------
        var ref = ss.getRef("apply", "payfone", "details", "headerTitle")
        ref.applyDefaultStyle(tvHeaderTitle)


        // ---------------------- disclosures ----------------------------

        ref = ss.getRef("apply", "prequal", "ecomDisclosureOne")
        ref.applyDefaultStyle(disclosureOne)

        // The eConsent disclosure has a link in line so we need to style it up
        ref = ss.getRef("apply", "prequal", "ecomDisclosureLinkText")
        // The span covers the first occurrence of the key inside the full text. For example, the
        // value Read the eConsent terms with key eConsent terms gives start 9 and end 23.
        val alltext = ss.getRef("apply", "prequal", "ecomDisclosureLinkText").value
        val linkText = ss.getRef("apply", "prequal", "ecomDisclosureLinkText").key

        // the key of "ecomDisclosureLinkText" is the text to apply the spanned styling
        val linkStart = alltext.indexOf(linkText)
        val linkEnd = linkStart + linkText.length

        ref.applyDefaultStyle(disclosureLinkText)
        ConfigManager2.applySpan(disclosureLinkText, linkStart, linkEnd, ss.styles.linkColor, linkSpan)


        // ecom disclosure 2 just needs to be bolded
        val text = ss.getRef("apply", "prequal", "ecomDisclosureTwoAttributeText").value
        val attribute = ss.getRef("apply", "prequal", "ecomDisclosureTwoAttributeText").key

        // Bolding always starts at index 0 and covers the key's length, so the key is expected to
        // be the opening words of the text. For example, key Note: bolds characters 0 to 5.
        val attrStart = 0
        val attrEnd = attrStart + attribute.length

        // now bold the portion of text that needs it
        val ssb = SpannableString(text)
        ssb.setSpan(StyleSpan(Typeface.BOLD), attrStart, attrEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        disclosureTwo.text = ssb

        ss.styles.applyOnBackgroundText(disclosureTwo)

        val disclosure3 = EcomDisclosure.buildEcomDisclosure(ss)
        disclosureThree.text = disclosure3

        // a11y
        disclosureThree.contentDescription = disclosure3

        ss.styles.applyTextColorKey(disclosureThree, "onBackground")


        // --------------------- DOB -------------------------------

        genericError = ss.businessRules.findString("constants", "genericError")
        dobError = ss.getRef("apply", "payfone", "details", "dobError").value

        // Make the regex pattern once and cache it
        dobRegexPattern = Pattern.compile(ss.businessRules.findString("validation", "dob", "regex"))

        val dobPlaceholder = ss.getRef("apply", "payfone", "details", "dobPlaceholder")
        dobPlaceholder.bindEditText(etDob)

        // Losing focus runs validateDob with messages on, so a pattern mismatch is shown only
        // after the user leaves the field.
        etDob.setOnFocusChangeListener { _, focused ->
            if (!focused)
                validateDob(true)
        }

        // validating for each key as it's typing in order to enable/disable the continue button
        etDob.addTextWatcher(DobWatcher())

        // ------------------- Income Validation -------------------

        incomeError = ss.getRef("apply", "payfone", "details", "incomeError").value
        incomePattern = ss.businessRules.findString("validation", "income", "regex")

        val inPlaceholder = ss.getRef("apply", "payfone", "details", "incomePlaceholder")
        inPlaceholder.bindEditText(etIncome)

        ss.businessRules.applyMaxLength("income", etIncome)

        // validating for each key as it's typing in order to enable/disable the continue button
        etIncome.addTextWatcher(IncomeWatcher())

        // The income disclaimer is visible only while the field has focus. Leaving the field hides
        // it and validates income, which may show the error.
        etIncome.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvIncomeDisclaimer.visibility = View.VISIBLE
            } else {
                tvIncomeDisclaimer.visibility = View.GONE
                validateIncome()
            }
        }

        // -------------------- Disclaimer -------------------------------
        ref = ss.getRef("apply", "form", "incomeDisclaimer")
        ref.applyQuaternaryStyle(tvIncomeDisclaimer)
        styles.applyQuaternaryBackground(tvIncomeDisclaimer)

        // ------------------- Email Validation -------------------
        var emailRef = ss.getRef("apply", "payfone", "details", "emailPlaceholder")
        emailRef.bindEditText(etEmailAddr)
        etEmailAddr.createRegexValidator("",
                ss.getRef("apply", "payfone", "details", "emailError").value,
                ss.businessRules.findString("validation", "email", "regex"))

        // validating for each key as it's typing in order to enable/disable the continue button
        etEmailAddr.addTextWatcher(EmailWatcher())


        // ------------------- Associate ID -------------------

        if (ss.features.getBoolean("applyFormAssociateIdField", false)) {
            val associateIdContent  = ss.getRef("apply", "payfone", "details", "associateId")
            associateIdContent.bindEditText(etAssociateId)
            ss.businessRules.applyMaxLength("associateId", etAssociateId)

            etAssociateId.createRegexValidator("",
                    ss.getRef("apply", "payfone", "details", "associateIdError").value,
                    ss.businessRules.findString("validation", "associateId", "regex"))

            etAssociateId.visibility= View.VISIBLE
        }
        else
            etAssociateId.visibility= View.GONE


        // Attached whether or not the field is visible, so typing here re-runs canContinue.
        // EmailWatcher has no email-specific logic; it only refreshes the button.
        etAssociateId.addTextWatcher(EmailWatcher())

        // -------------------- Statement Options ------------------------
        bindStatementOptions(ss)
        // Runs after bindStatementOptions. The report below reaches the presenter only when an
        // option is already checked at this point, because a null choice skips it.
        bindDisclaimers(ss)

        // Report the preselected statement preference
        getElectronicChoice()?.let { control?.trackStatementPreference(it) }

        // -------------------- continue button -------------------------
        var continueRef = ss.getRef("apply", "prequal", "detail", "continueButton")
        continueRef.applyOutlineStyle(btnContinue)

        // The click and check handlers live in the companion object and take the view as a
        // parameter, so each lambda passes this view through details.
        val details = this
        btnContinue.setOnClickListener {
            onContinueClicked(details, it)
        }

        // Sets the initial state; from here on the text watchers keep it current. If fields are
        // already filled, canContinue may also set field errors here.
        btnContinue.setEnabled(this.canContinue())
    }


    private fun bindDisclaimers(ss: ConfigManager2) {
        // get the disclaimers
        val electronicRef = ss.getRef("apply", "options", "electronicDisclaimer")
        // A disclaimer is enabled only when its config text is non-empty. The electronic one is
        // made visible at once. The paper one is only styled, and its visibility stays as the
        // layout set it.
        electronicDisclaimerOn = !TextUtils.isEmpty(electronicRef.value)
        if (electronicDisclaimerOn) {
            ss.styles.applyQuaternaryBackground(electronicDisclaimer)
            electronicRef.applyQuaternaryStyle(electronicLabel)
            electronicDisclaimer.visibility = VISIBLE
        }

        val paperRef = ss.getRef("apply", "options", "paperDisclaimer")
        paperDisclaimerOn = !TextUtils.isEmpty(paperRef.value)
        if (paperDisclaimerOn) {
            ss.styles.applyQuaternaryBackground(papaerDisclaimer)
            paperRef.applyQuaternaryStyle(papaerLabel)
        }
    }

    fun bindStatementOptions(ss: ConfigManager2) {

        ss.styles.applySurfaceBackground(statementOptions)

        val title = statementOptions.findViewById<TextView>(R.id.tvStatementTitle)

        val ttlbuilder = StatementChoiceFormatter()
        val accDisclosure = ttlbuilder.formatTitle(ss)
        title.text = accDisclosure
        title.contentDescription = accDisclosure
        ss.styles.applyOnSurfaceText(title)

        val body = statementOptions.findViewById<TextView>(R.id.tvStatementBody)
        ss.getRef("apply", "options", "statementChoiceSubtitle").applyLinkStyle(body)

        val optE = statementOptions.findViewById<ToggleChip>(R.id.optElectronic)
        val optP = statementOptions.findViewById<ToggleChip>(R.id.optPaper)

        ss.getRef("apply", "options", "electronicOption").bindToggleChip(optE)
        ss.getRef("apply", "options", "paperOption").bindToggleChip(optP)

        ViewAccessibility.setButtonAccessibility(optE)
        ViewAccessibility.setButtonAccessibility(optP)

        val details = this
        // Each change of the checked option swaps the visible disclaimer and reports the choice to
        // the presenter.
        statementButtons.setOnCheckedChangeListener { group, checkedId ->
            onStatementChecked(details, group, checkedId)
        }
    }

    // Fills the form fields from a copy of the given data.
    fun populateForm(v: ApplyFormData) {
        // Replaces formData with a new ApplyFormData built from v, so later collectFormData calls
        // write to that new instance. setText fires any attached text watchers, so after
        // bindContent this also refreshes the Continue button.
        this.formData = ApplyFormData(v)
        etEmailAddr.setText(formData.emailAddress)
        etIncome.setText(formData.income)
        etAssociateId.setText(formData.associateId)

        // stored dob is in the compact yyyyMMdd format
        try {
            val compactDob = formData.dob
            // Reverses the collectFormData conversion, e.g. 19900415 shows as 04/15/1990. A
            // missing or unparsable value leaves the dob field unchanged.
            val dob = compactDateFormat.parse(compactDob)
            if (dob != null) {
                etDob.setText(displayDateFormat.format(dob))
            }
        } catch (e: Throwable) { }

    }

    // -------------------------- Watchers ------------------------------------
    open inner class EmailWatcher : BaseTextWatcher() {
        /**
         * Calls the base watcher first, then recomputes the Continue button from the whole form,
         * not just this field.
         */
        override fun afterTextChanged(editable: Editable) {
            super.afterTextChanged(editable)

            // live validate to enable/disable the continue button
            btnContinue.isEnabled = canContinue()
        }
    }
    /**
     * Reuses EmailWatcher's button update, then validates income again. Its error then tracks each
     * keystroke even when canContinue returned before reaching income.
     */
    inner class IncomeWatcher : EmailWatcher() {
        override fun afterTextChanged(editable: Editable) {
            super.afterTextChanged(editable)
            validateIncome()
        }
    }
    /**
     * Lets DateSlashFormatter handle the typed text first, then updates the button from the whole
     * form.
     */
    inner class DobWatcher : DateSlashFormatter() {

        override fun afterTextChanged(editable: Editable) {
            super.afterTextChanged(editable)

            // live validate to enable/disable the continue button
            btnContinue.isEnabled = canContinue()
        }
    }

    companion object {

        /**
         * Does nothing without a presenter. collectFormData fills details.formData, and that same
         * object is passed to setUserInfo.
         */
        fun onContinueClicked(details: PrequalDetailsView, view: View) {
            val control = details.control
            if (control != null) {
                details.collectFormData()
                control.setUserInfo(details.formData)
            }
        }

        fun onStatementChecked(details: PrequalDetailsView, group: RadioGroup, checkedId: Int) {
            // Every id other than optElectronic takes the paper branch. The choice is reported to
            // the presenter after the disclaimer change.
            val electOn = checkedId == R.id.optElectronic
            if (electOn)
                details.showElectronicDisclaimer()
            else
                details.showPaperDisclaimer()

            // Call trackStatementPreference
            val control = details.control
            control?.trackStatementPreference(electOn)
        }
    }
}
