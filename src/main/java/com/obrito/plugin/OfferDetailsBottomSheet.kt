/*
 * Shows offer details in a bottom sheet that opens fully expanded. It fills a title, description,
 * rates text, close button and background from the style service, and sends analytics when the
 * sheet is viewed and when it is dismissed. attach must run before the view is created, because
 * onCreateView calls trackView and bindAnalytics, and both read the lateinit sypi field. The close
 * button only calls dismiss, and onDismiss then sends the close event, so every dismissal path is
 * reported as a close tap.
 */
package com.obrito.plugin

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.dynatrace.android.callback.Callback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

open class OfferDetailsBottomSheet : SessionAwareBottomSheet(),
    SessionAware {

    lateinit var tvOfferDetailsTitle: TextView
    lateinit var tvOfferDetails: TextView
    lateinit var tvOfferDetailsRates: TextView
    lateinit var btnCloseDialog: AppCompatButton
    lateinit var llBackground: LinearLayout

    /**
     * Set only by attach and read by both tracking methods and bindAnalytics; using any of them
     * earlier throws because the field is uninitialized.
     */
    private lateinit var sypi: PlugInCore

    /**
     * Called from onDismiss rather than from the button handler, so dismissing by the button, back
     * or outside tap all send this same "tap close" event.
     */
    open fun trackDismiss() {
        sypi
            .analyticsService
            .newEventWithLabels("apply", "apply quickscreen offer details", "tap close")
            .send()
    }

    open fun trackView() {
        sypi
            .analyticsService
            .newScreenView("apply quickscreen offer details")
            .send()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Open the sheet fully expanded and skip the collapsed state
        if (dialog is BottomSheetDialog) {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Without skipCollapsed, dragging down from expanded would stop at the collapsed peek
            // height instead of closing the sheet.
            dialog.behavior.skipCollapsed = true
        }

        return dialog
    }

    override fun onCreateView(
        inf: LayoutInflater,
        group: ViewGroup?,
        state: Bundle?
    ): View {
        // Sent on every onCreateView call, so a recreated view sends another screen view.
        trackView()
        // With attachToRoot true and a non-null group, inflate returns group itself, so the
        // lookups below search the whole container.
        val view: View = inf.inflate(R.layout.sypi_offer_details_bottom_sheet, group, true)

        tvOfferDetailsTitle = view.findViewById(R.id.tvOfferDetailsTitle)
        tvOfferDetails = view.findViewById(R.id.tvOfferDetails)
        tvOfferDetailsRates = view.findViewById(R.id.tvOfferDetailsRates)
        btnCloseDialog = view.findViewById(R.id.btnCloseDialog)
        llBackground = view.findViewById(R.id.llBackground)


        // Must follow the findViewById calls, since it writes content into those lateinit views.
        bindAnalytics()

        // onClick_enter and onClick_exit bracket the click even when onCloseClicked throws; the
        // throwable is rethrown after exit is recorded.
        btnCloseDialog.setOnClickListener { v: View? ->
            Callback.onClick_enter(v)
            try {
                onCloseClicked(v)
                Callback.onClick_exit()
            } catch (th: Throwable) {
                Callback.onClick_exit()
                throw th
            }
        }

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        trackDismiss()
    }

    /**
     * Sends no analytics: it looks up content by a four-part key under
     * apply/quickScreen/offerDetails for each view, then themes the background layout.
     */
    fun bindAnalytics() {
        sypi.styleService.getContent("apply", "quickScreen", "offerDetails", "title")
            .applyTo(tvOfferDetailsTitle)
        sypi.styleService.getContent("apply", "quickScreen", "offerDetails", "description1")
            .applyTo(tvOfferDetails)
        sypi.styleService.getContent("apply", "quickScreen", "offerDetails", "description2")
            .applyTo(tvOfferDetailsRates)
        sypi.styleService.getContent("apply", "quickScreen", "offerDetails", "closeButton")
            .applyToButton(btnCloseDialog)
        sypi.styleService.styles.applyBackground(llBackground)
    }

    fun onCloseClicked(view: View?) {
        dismissDialog()
    }

    fun dismissDialog() {
        dismiss()
    }

    /**
     * Supplies the core used for styling and tracking; it has to be called before onCreateView.
     */
    override fun attach(sypi: PlugInCore) {
        this.sypi = sypi
    }

}
