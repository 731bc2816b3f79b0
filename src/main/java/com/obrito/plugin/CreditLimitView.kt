/*
 * Shows an approved credit limit. On top of SypiCreditLimitResultView it adds two label/value
 * rows, one for the previous limit and one for the new limit. bindData first applies the
 * approved-state texts, row styles and view ids from ConfigManager2, then writes the account,
 * previous and new limit values from the CreditLimitResult. The done button forwards to the
 * control.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class CreditLimitView(context: Context, control: CreditLimitControl) : SypiCreditLimitResultView(context, control) {

    val prevLimitView: PairedTextView = PairedTextView(context)
    val newLimitView: PairedTextView = PairedTextView(context)

    /**
     * Forces the base view's card art, header, message and description to be visible; applyStyle2
     * later fills in their text.
     */
    init {
        imgCardArt.visibility = View.VISIBLE
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE
        tvDescription.visibility = View.VISIBLE
        btnDone.setOnClickListener {
            control.onDoneTapped()
        }
        // The rows are added in this order, with the previous limit above the new limit.
        addPairedView(prevLimitView)
        addPairedView(newLimitView)
    }

    fun applyStyle2(ss: ConfigManager2) {
        super.applyStyle(ss)
        ss.getRef("creditLimit", "approved", "header").bindText(tvHeader)
        ss.getRef("creditLimit", "approved", "message").bindText(tvMessage)
        ss.getRef("creditLimit", "approved", "description").bindText(tvDescription)

        val prevRef = ss.getRef("creditLimit", "prevCreditLimit")
        prevLimitView.applyStylesWithRef(ss, prevRef)

        val newRef = ss.getRef("creditLimit", "newCreditLimit")
        newLimitView.applyStylesWithRef(ss, newRef)

        // Gives the inner label and value views fixed ids, so each row part can be found by id;
        // they are set again on every styling pass.
        prevLimitView.tvLabel.id = R.id.tvPrevCreditLimitLabel
        prevLimitView.tvValue.id = R.id.tvPrevCreditLimitValue
        newLimitView.tvLabel.id = R.id.tvNewCreditLimitLabel
        newLimitView.tvValue.id = R.id.tvNewCreditLimitValue

        val doneRef = ss.getRef("creditLimit", "approved", "doneButton")
        doneRef.bindText(btnDone)
    }

    /**
     * Styling runs first, so the values are written after applyStylesWithRef has already run on
     * each row.
     */
    override fun bindData(ss: ConfigManager2, response: CreditLimitResult) {
        applyStyle2(ss)
        bindResponse(response)
    }

    fun bindResponse(response: CreditLimitResult) {
        accountInfoView.setValue(response.accountValue)
        prevLimitView.setValue(response.previousLimitFormatted)
        newLimitView.setValue(response.approvedLimitFormatted)
    }
}
