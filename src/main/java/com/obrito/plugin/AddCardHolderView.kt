/*
 * Builds a full-screen scrolling form that collects a first name, a last name and a date of birth,
 * and reports Add or Cancel taps to viewListener. The constructor inflates the layout, looks up
 * the views and wires both buttons. bindStyles must then be called with a ConfigManager2: it
 * styles the texts and buttons, and as its last step installs the validators and text watchers.
 * Until that call nothing updates the Add button, so it keeps the enabled state the layout gives
 * it. Afterwards, every edit in any field recomputes that state from all three validators.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

import com.obrito.plugin.widget.edittext.DateFieldValidator
import com.obrito.plugin.widget.edittext.SyfEditText

internal class AddCardHolderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * When this is null, button taps do nothing, apart from submit hiding the keyboard.
     */
    internal var viewListener: ViewListener? = null

    /**
     * A single instance is shared by all three fields, so a change in any one of them re-checks
     * the whole form.
     */
    private val watcher = TextChangeWatcher()

    val addCardHolderCardView: CardView

    val etFirstName: SyfEditText
    val etLastName: SyfEditText
    val etDate: SyfEditText

    val tvDisclaimer: TextView
    val tvFooter: TextView

    val btnAdd: AppCompatButton
    val btnCancel: AppCompatButton


    interface ViewListener {
        fun onCancel()
        fun onSubmit(view: AddCardHolderView)
    }

    init {
        // Attaching to this scroll view puts the layout's views under it, so this must run before
        // the findViewById lookups below.
        LayoutInflater.from(context).inflate(R.layout.sypi_add_card_holder, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Stretches the content to the visible height when it is shorter than the screen.
        isFillViewport = true

        addCardHolderCardView = findViewById(R.id.addCardHolderCardView)

        etFirstName = findViewById(R.id.etFirstName)
        etLastName = findViewById(R.id.etLastName)
        etDate = findViewById(R.id.etDate)

        tvDisclaimer = findViewById(R.id.tvDisclaimer)
        tvFooter = findViewById(R.id.tvFooter)

        btnAdd = findViewById(R.id.btnAddCardholder)
        btnAdd.setOnClickListener {
            submit()
        }
        btnCancel = findViewById(R.id.btnCancel)
        btnCancel.setOnClickListener {
            cancel()
        }
    }

    /**
     * Reads the limits from businessRules by key path. Both name fields share the same regex,
     * maximum length and generic error text, while the date field has its own regex and length.
     */
    private fun setFormValidator(manager: ConfigManager2) {
        val alphaRegex = manager.businessRules.findString(
            "validation",
            "alphaWithSpace",
            "regex"
        )

        val alphaMaxLength = manager.businessRules.findInt(
            "validation",
            "alphaWithSpace",
            "maxCharacters")

        val dobRegex = manager.businessRules.findString(
            "validation",
            "dob",
            "regex")

        val dobMaxLength = manager.businessRules.findInt(
            "validation",
            "dob",
            "maxCharacters")

        val invalidError = manager.businessRules.findString(
            "constants",
            "genericError")

        // The helper text resolved here is passed into the date field's DateFieldValidator.
        val dobHelper = manager.getRef(
            "authorizedUsers",
            "addCardholder",
            "dateOfBirthHelper"
        ).value

        // The name fields build their validator from the error text and regex, while the date
        // field is given a prebuilt DateFieldValidator.
        etFirstName.createValidator(invalidError, alphaRegex)
        etFirstName.setInputLength(alphaMaxLength)
        etFirstName.addTextWatcher(watcher)

        etLastName.createValidator(invalidError, alphaRegex)
        etLastName.setInputLength(alphaMaxLength)
        etLastName.addTextWatcher(watcher)

        etDate.setValidator(DateFieldValidator(etDate, dobHelper, invalidError, dobRegex, false))
        etDate.setInputLength(dobMaxLength)

        // The date field gets its own DateSlashFormatter plus the shared watcher, so each edit there
        // also re-evaluates the button.
        etDate.addTextWatcher(DateSlashFormatter())
        etDate.addTextWatcher(watcher)

        // update submit button state
        updateSubmitState()
    }

    /**
     * The button is disabled if any one field reports invalid; for example, valid names with an
     * invalid date leave Add disabled.
     */
    private fun updateSubmitState() {
        btnAdd.isEnabled = etFirstName.isValid() && etLastName.isValid() && etDate.isValid()
    }

    fun bindStyles(manager: ConfigManager2) {
        val styles = manager.getStyles()

        // add styling to disclaimers and footers
        styles.applyOnSurfaceText(tvDisclaimer)
        styles.applyOnBackgroundText(tvFooter)
        styles.applySurfaceBackground(addCardHolderCardView)

        // bind formfields content
        manager.getRef(
            "authorizedUsers",
            "addCardholder",
            "firstName"
        ).bindEditText(etFirstName)

        manager.getRef(
            "authorizedUsers",
            "addCardholder",
            "lastName"
        ).bindEditText(etLastName)

        manager.getRef(
            "authorizedUsers",
            "addCardholder",
            "dateOfBirth"
        ).bindEditText(etDate)

        // Disclaimers and links
        manager.getRef(
            "authorizedUsers",
            "addCardholder",
            "disclaimer"
        ).applyLinkStyle(tvDisclaimer)

        manager.getRef(
            "authorizedUsers",
            "addCardholder",
            "footer"
        ).applyLinkStyle(tvFooter)

        // Call to action styling
        manager.getRef(
            "authorizedUsers",
            "addCardholder",
            "addButton"
        ).applyOutlineStyle(btnAdd)

        manager.getRef(
            "authorizedUsers",
            "addCardholder",
            "cancelButton"
        ).applySecondaryStyle(btnCancel)

        // Validation is wired last, after the field content has been bound.
        setFormValidator(manager)
    }

    /**
     * The keyboard is hidden before the listener is notified; the listener gets this view so it
     * can read the fields. Validity is not re-checked here.
     */
    fun submit() {
        ViewAccessibility.hideKeyboardFor(this)
        viewListener?.onSubmit(this)
    }

    fun cancel() {
        viewListener?.onCancel()
    }

    /**
     * Declared inner so it can call updateSubmitState. Only onTextChanged is overridden.
     */
    private inner class TextChangeWatcher : BaseTextWatcher() {
        override fun onTextChanged(input: CharSequence, start: Int, before: Int, count: Int) {
            updateSubmitState()
        }
    }
}
