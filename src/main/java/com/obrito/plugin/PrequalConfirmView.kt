/*
 * Presents a prequalification offer for confirmation in a scrolling view. The init block sizes the
 * view to fill its parent, inflates the layout, looks up every label, value and the continue
 * button, then wires the button to the presenter. bindContent then styles each label from
 * configured content under apply, prequal, confirmation, sets each value to a caller-supplied
 * string with on-background text styling, and gives the continue button the outline style. The
 * presenter can be set at any time, and taps made before it is set do nothing.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView

/**
 * View for confirming a prequalification offer.
 */
class PrequalConfirmView(context: Context) : NestedScrollView(context)
{
    // bound in xml
    private lateinit var tvHeaderTitle: TextView
    private lateinit var tvCreditOffer: TextView
    private lateinit var tvCreditOfferContent: TextView
    private lateinit var tvCreditLimit: TextView
    private lateinit var tvCreditLimitContent: TextView
    private lateinit var tvVariableApr: TextView
    private lateinit var tvVariableAprContent: TextView
    private lateinit var tvName: TextView
    private lateinit var tvNameContent: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvAddressContent: TextView
    private lateinit var tvDob: TextView
    private lateinit var tvDobContent: TextView
    private lateinit var continueButton: AppCompatButton

    // the presenter instance
    var presenter: PrequalReviewScreen? = null


    init
    {
        // Match-parent in both directions, so the confirmation takes up all of its parent.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Stretches the inflated content to at least the viewport height when it is shorter than
        // the visible area.
        isFillViewport = true

        val inflater = LayoutInflater.from(context)
        // Attaches the inflated layout to this view, so the findViewById lookups in bindViews
        // search it.
        inflater.inflate(R.layout.sypi_prequal_confirm_view, this, true)

        // Views must be bound before listeners are set, because reading the lateinit
        // continueButton before assignment throws.
        bindViews()

        bindClickListeners()
    }

    private fun bindViews()
    {
        tvHeaderTitle = findViewById(R.id.tvHeaderTitle)
        tvCreditOffer = findViewById(R.id.tvCreditOffer)
        tvCreditOfferContent = findViewById(R.id.tvCreditOfferContent)
        tvCreditLimit = findViewById(R.id.tvCreditLimit)
        tvCreditLimitContent = findViewById(R.id.tvCreditLimitContent)
        tvVariableApr = findViewById(R.id.tvVariableApr)
        tvVariableAprContent = findViewById(R.id.tvVariableAprContent)
        tvName = findViewById(R.id.tvName)
        tvNameContent = findViewById(R.id.tvNameContent)
        tvAddress = findViewById(R.id.tvAddress)
        tvAddressContent = findViewById(R.id.tvAddressContent)
        tvDob = findViewById(R.id.tvDob)
        tvDobContent = findViewById(R.id.tvDobContent)

        continueButton = findViewById(R.id.continueButton)
    }

    private fun bindClickListeners()
    {
        // The presenter is read at tap time, so it may be assigned after construction; with none
        // set, the tap is ignored.
        continueButton.setOnClickListener {
            presenter?.onContinueClicked()
        }
    }

    /**
     * Every value arrives already formatted as a string; this method only styles and displays
     * them, and calling it again rebinds the same views.
     */
    fun bindContent(contentManager: ConfigManager2,
                    clientNameCard: String,
                    creditLimitAmount: String,
                    aprValue: String,
                    customerName: String,
                    address: String,
                    dob: String)
    {
        val styles = contentManager.styles

        // Applies the configured background to the whole scroll view.
        styles.applyBackground(this)

        // Each label gets the content entry under apply, prequal, confirmation and its own field
        // key through applyDefaultStyle, and the value beside it gets the on-background text style
        // and the caller's string.
        contentManager.getContent(  "apply",
                                                                            "prequal",
                                                                            "confirmation",
                                                                            "title").applyDefaultStyle(tvHeaderTitle)

        contentManager.getContent(  "apply",
                                                                            "prequal",
                                                                            "confirmation",
                                                                            "creditOffer").applyDefaultStyle(tvCreditOffer)
        styles.applyOnBackgroundText(tvCreditOfferContent)
        // The caller's clientNameCard string is shown as is under the credit offer label.
        tvCreditOfferContent.text = clientNameCard


        contentManager.getContent(  "apply",
                                                                            "prequal",
                                                                            "confirmation",
                                                                            "creditLimit").applyDefaultStyle(tvCreditLimit)
        styles.applyOnBackgroundText(tvCreditLimitContent)
        // Amount formatting is left to the caller; the string is shown unchanged.
        tvCreditLimitContent.text = creditLimitAmount


        // The content key here is variableAPR, with APR in capitals, unlike the view names.
        contentManager.getContent(  "apply",
                                                                            "prequal",
                                                                            "confirmation",
                                                                            "variableAPR").applyDefaultStyle(tvVariableApr)
        styles.applyOnBackgroundText(tvVariableAprContent)
        tvVariableAprContent.text = aprValue

        contentManager.getContent(  "apply",
                                                                            "prequal",
                                                                            "confirmation",
                                                                            "name").applyDefaultStyle(tvName)
        styles.applyOnBackgroundText(tvNameContent)
        tvNameContent.text = customerName

        contentManager.getContent(  "apply",
                                                                            "prequal",
                                                                            "confirmation",
                                                                            "address").applyDefaultStyle(tvAddress)
        styles.applyOnBackgroundText(tvAddressContent)
        tvAddressContent.text = address

        contentManager.getContent(  "apply",
                                                                            "prequal",
                                                                            "confirmation",
                                                                            "dob").applyDefaultStyle(tvDob)
        styles.applyOnBackgroundText(tvDobContent)
        // The date of birth is shown exactly as passed; no date formatting happens here.
        tvDobContent.text = dob


        // Unlike the labels, the continue button gets the outline style rather than the default
        // style.
        contentManager.getContent(  "apply",
                                                                            "prequal",
                                                                            "confirmation",
                                                                            "continueButton").applyOutlineStyle(continueButton)
    }
}
