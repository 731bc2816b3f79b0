/*
 * Renders a prequalified credit offer inside a scrolling container. Construction inflates the
 * layout into this view, looks up every child view and wires the two buttons. bind then fills
 * texts and styles from ConfigManager2 refs and the given offer values. setCardImage loads card
 * art with a loading placeholder. Button taps go to the PrequalOfferPresenter given to
 * setListener, and until one is set they do nothing. bind and setCardImage depend on the init
 * block having run, because they use the lateinit views.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

class PrequalOfferView(
    context: Context
) : NestedScrollView(context) {

    private lateinit var headerTitle: TextView
    private lateinit var subHeaderTitle: TextView
    private lateinit var plccTypeHeader: TextView
    private lateinit var cardView: CardView
    private lateinit var cardHeader: TextView
    private lateinit var creditLimitLabel: TextView
    private lateinit var creditLimitAmount: TextView
    private lateinit var aprLabel: TextView
    private lateinit var offerValidLabel: TextView
    private lateinit var continueButton: AppCompatButton
    private lateinit var notInterestedButton: AppCompatButton
    private lateinit var cardArt: ImageView

    private var listener: PrequalOfferPresenter? = null

    init {

        // Fills the parent in both directions. With isFillViewport set, the content also stretches
        // to the viewport height when it is shorter.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        isFillViewport = true

        // Attaching to this view makes it the parent of the inflated layout, so the findViewById
        // calls below resolve its children.
        LayoutInflater.from(context)
            .inflate(R.layout.sypi_prequal_offer_view, this, true)

        // findViews must run before setClickListeners, which dereferences the lateinit buttons.
        findViews()
        setClickListeners()
    }

    private fun findViews() {

        headerTitle = findViewById(R.id.tvHeaderTitle)
        subHeaderTitle = findViewById(R.id.tvSubHeaderTitle)
        plccTypeHeader = findViewById(R.id.plccTypeHeader)
        cardView = findViewById(R.id.cardView)
        cardHeader = findViewById(R.id.tvCardHeader)
        creditLimitLabel = findViewById(R.id.tvCreditLimitLabel)
        creditLimitAmount = findViewById(R.id.tvCreditLimitAmount)
        aprLabel = findViewById(R.id.tvAprLabel)
        offerValidLabel = findViewById(R.id.tvOfferValidLabel)
        continueButton = findViewById(R.id.continueButton)
        notInterestedButton = findViewById(R.id.notInterestedButton)
        cardArt = findViewById(R.id.cardArt)
    }

    private fun setClickListeners() {

        continueButton.setOnClickListener {
            onContinueClicked(it)
        }

        notInterestedButton.setOnClickListener {
            onNotInterestedClicked(it)
        }
    }

    // Public method for image population
    fun setCardImage(cardImageId: String?) {
        // The placeholder drawable is shown while the image for cardImageId loads.
        ImageLoader.loadImageWithPlaceholder(cardImageId, cardArt, R.drawable.sypi_ic_loading_card)
    }

    // Handle continue button click
    private fun onContinueClicked(view: View) {
        // A null listener turns the tap into a no-op, and the same holds for the decline button.
        listener?.onContinue()
    }

    // Handle not interested button click
    private fun onNotInterestedClicked(view: View) {
        listener?.onDecline()
    }

    // Set listener
    fun setListener(listener: PrequalOfferPresenter?) {
        this.listener = listener
    }

    // Bind method
    fun bind(
        ss: ConfigManager2,
        clientNameCard: String,
        creditLimit: String,
        percentageRate: String,
        isPreFill: Boolean
    ) {

        val styles = ss.styles

        // --- Styling ---
        styles.applyBackground(this)
        styles.applySurfaceBackground(cardView)

        // --- Header title ---
        ss.getRef("apply", "prequal", "offer", "title")
            .applyDefaultStyle(headerTitle)

        ss.getRef("apply", "prequal", "offer", "subtitle")
            .applyDefaultStyle(subHeaderTitle)

        // The prefill note is set up only when isPreFill is true; otherwise plccTypeHeader keeps
        // the visibility its layout gives it.
        if (isPreFill) {
            // The note ref's key sets how many leading characters are bolded, and its value
            // supplies the full text. For example, key "Note:" and value "Note: see terms" bold
            // the first five characters. The key must not be longer than the value, or setSpan
            // rejects the range.
            val plccCardTypeHeader = ss.getRef("apply", "prequal", "offer", "note").key
            val plccCardTypeHeaderValue = ss.getRef("apply", "prequal", "offer", "note").value

            // Bold just the leading key text
            val span = SpannableString(plccCardTypeHeaderValue)

            span.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                plccCardTypeHeader.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            plccTypeHeader.visibility = View.VISIBLE
            plccTypeHeader.text = span

            // Text styling is applied after the span is set, on top of the bold prefix.
            ss.styles.applyOnBackgroundText(plccTypeHeader)
        }

        // --- Card details ---
        styles.applyOnBackgroundText(cardHeader)
        cardHeader.text = clientNameCard

        ss.getRef("apply", "prequal", "offer", "creditLimit")
            .applyDefaultStyle(creditLimitLabel)

        styles.applyOnBackgroundText(creditLimitAmount)
        creditLimitAmount.text = creditLimit

        // The label joins the config prefix and the passed rate with a space, so a prefix
        // "Variable APR" and a rate "29.99%" give "Variable APR 29.99%".
        val purchaseAPR = ss
            .getRef("apply","prequal", "offer", "variablePurchaseAPR")
            .value

        aprLabel.text = "$purchaseAPR $percentageRate"

        ss.getRef("apply", "prequal", "offer", "timeConstraint")
            .applyDefaultStyle(offerValidLabel)

        // --- Buttons ---
        ss.getRef("apply", "prequal", "offer", "continueButton")
            .applyOutlineStyle(continueButton)

        // The continue button takes the outline style and the decline button takes the secondary
        // style from their own refs.
        ss.getRef("apply", "prequal", "offer", "cancelButton")
            .applySecondaryStyle(notInterestedButton)
    }
}
