/*
 * Shows a bottom sheet with a title, a Done button and six rows of points details. Each row is a
 * bold label followed by a text, both taken from style-service refs. attach must be called before
 * the view is created, because onCreateView and the binding helpers read the lateinit sypi. A
 * screen view is sent when the view is built, and a done event is sent on dismissal.
 */
package com.obrito.plugin

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class RewardDetailsDialog : SessionAwareBottomSheet(), SessionAware {

    /**
     * Set only by attach; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var sypi: PlugInCore

    lateinit var tvTitle: TextView
    lateinit var btnCloseDialog: AppCompatButton


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)

        // open fully expanded; on tablets let the sheet use the full width
        if (bottomSheetDialog is BottomSheetDialog) {
            bottomSheetDialog.behavior.run {
                state = BottomSheetBehavior.STATE_EXPANDED
                // With the collapsed state skipped, dragging down dismisses the sheet instead of
                // stopping at the peek height.
                skipCollapsed = true
            }
            if (resources.getBoolean(R.bool.sypi_is_tablet))
                bottomSheetDialog.behavior.maxWidth = ViewGroup.LayoutParams.MATCH_PARENT
        }

        return bottomSheetDialog
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Sent each time the view is created, so a recreated dialog reports the screen again.
        sypi.analyticsService.newScreenView("rewards details").send()

        val view = inflater.inflate(R.layout.sypi_reward_details_bottom_sheet, container, true)

        tvTitle = view.findViewById(R.id.tvTitle)
        btnCloseDialog = view.findViewById(R.id.btnCloseDialog)
        // This tap leads to onDismiss, which sends the done event.
        btnCloseDialog.setOnClickListener { dismissDialog() }



        // Must come after tvTitle and btnCloseDialog are assigned, because bindDetails styles
        // them.
        bindDetails(view)

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // onDismiss runs for any dismissal, so this event is also sent when the sheet is swiped
        // away or closed with back.
        sypi.analyticsService.newEventWithLabels("rewards shop with points", "rewards details done button", "tap").send()
    }

    private fun dismissDialog() {
        dismiss()
    }

    /**
     * Rows are filled in this order: previous balance, earned, bonus, redeemed, adjustments,
     * balance. The redeemed row goes through bindRedeemedRow, which builds it the same way.
     */
    fun bindDetails(view: View) {
        val manager = sypi.styleService

        // styles
        manager
            .getStyles()
            .applySurfaceBackground(view)

        manager
            .getRef("shopPoints", "details", "screenTitle")
            .applyDefaultStyle(tvTitle)

        manager
            .getRef("shopPoints", "details", "doneButton")
            .applyOutlineStyle(btnCloseDialog)

        // details
        val tvDetail1 = view.findViewById<TextView>(R.id.tvDetail1)
        val previousBalance = manager.getRef("shopPoints", "details", "previousBalance")
        bindDetailRow(
            tvDetail1, previousBalance,
            manager.getRef("shopPoints", "details", "previousBalanceText")
        )

        val tvDetail2 = view.findViewById<TextView>(R.id.tvDetail2)
        val earned = manager.getRef("shopPoints", "details", "earned")
        bindDetailRow(
            tvDetail2, earned,
            manager.getRef("shopPoints", "details", "earnedText")
        )

        val tvDetail3 = view.findViewById<TextView>(R.id.tvDetail3)
        val bonus = manager.getRef("shopPoints", "details", "bonus")
        bindDetailRow(
            tvDetail3, bonus,
            manager.getRef("shopPoints", "details", "bonusText")
        )

        val tvDetail4 = view.findViewById<TextView>(R.id.tvDetail4)
        bindRedeemedRow(tvDetail4)

        val tvDetail5 = view.findViewById<TextView>(R.id.tvDetail5)
        val adjustments = manager.getRef("shopPoints", "details", "adjustments")
        bindDetailRow(
            tvDetail5,
            adjustments, manager.getRef("shopPoints", "details", "adjustmentsText")
        )

        val tvDetail6 = view.findViewById<TextView>(R.id.tvDetail6)
        val balance = manager.getRef("shopPoints", "details", "balance")
        bindDetailRow(
            tvDetail6, balance,
            manager.getRef("shopPoints", "details", "balanceText")
        )
    }

    /**
     * For example, label "Earned" and text "500" render as a bold "Earned" followed by " 500". The
     * exclusive flags keep the bold span on the label only, so text appended at its edges is not
     * bold.
     */
    fun bindDetailRow(textView: TextView, labelRef: ContentItem, textRef: ContentItem) {
        textView.setText(
            SpannableStringBuilder()
                .append(labelRef.value, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(" ")
                .append(textRef.value)
        )

        sypi.styleService
            .getStyles()
            .applyOnBackgroundText(textView)
    }

    private fun bindRedeemedRow(textView: TextView) {
        val manager = sypi.styleService
        val redeemed = manager.getRef("shopPoints", "details", "redeemed")
        bindDetailRow(
            textView,
            redeemed, manager.getRef("shopPoints", "details", "redeemedText")
        )
    }

    /**
     * Stores the core that the analytics and style calls use; it must run before onCreateView.
     */
    override fun attach(sypi: PlugInCore) {
        this.sypi = sypi
    }
}
