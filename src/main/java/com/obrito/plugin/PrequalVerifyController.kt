/*
 * Drives the prequal verify screen. It builds and wires the view, passes it the member form, and
 * routes the continue, edit, disclaimer, back and close actions to navigation, the apply service
 * and analytics. sypi, analyticsService and applyService are lateinit and set only by the
 * secondary constructor, so the no-argument constructor leaves them unset. updateForm stores a new
 * ApplyFormData that createView later binds, and onContinue and onEdit change it and push it back
 * to the apply service. Only the latest view is held, weakly, and the previous view's listener is
 * cleared first.
 */
package com.obrito.plugin

import android.content.Context
import android.view.MenuItem
import android.view.View
import com.dynatrace.android.callback.Callback
import java.lang.ref.WeakReference

internal class PrequalVerifyController() : ViewFactory2, Dismissible, CardBinder {



    /**
     * Null until updateForm runs; every use goes through ?., so continue or edit on a null form
     * change nothing but still navigate and pass null on.
     */
    private var _prequalForm: ApplyFormData? = null


    private lateinit var sypi: PlugInCore
    private lateinit var analyticsService: MetricsTracker

    constructor(_sypi: PlugInCore) : this() {
        sypi = _sypi
        analyticsService = sypi.analyticsService
        applyService = sypi.applySrvc
    }

    override fun createView(context: Context?): PrequalVerifyView? {
        if (context == null) {
            return null
        } else {
            val view = newView(context)
            // Detach the previous view before replacing the reference, so a stale view can no
            // longer call back into this controller.
            viewRef.get()?.listener = null
            viewRef = WeakReference(view)
            view.listener = this
            view.applyStyles(sypi.styleService)
            // Bound only if updateForm has already run; otherwise the binding step is skipped.
            _prequalForm?.let {
                view.bindMembership(it)
            }

            // Sent each time a view is created, with the prefilled flag taken from whether
            // sypi.preFillData is present.
            analyticsService
                .newScreenView("apply prequal eligibility verify")
                .setDimensions12("prequal")
                .setPromoRef("2")
                .setApplyPrefilled(sypi.preFillData != null)
                .send()
            return view
        }
    }

    fun newView(context: Context): PrequalVerifyView {
        return PrequalVerifyView(context)
    }

    /**
     * Only clears apply state; unlike the close button it does not finish the activity.
     */
    override fun dismiss() {
        applyService.clearState()
    }

    /**
     * Back finishes the activity but, unlike close, leaves the apply service state intact.
     */
    private fun onBackClicked(view: View?) {
        analyticsService.newEventWithLabels("apply", "apply navigation", "tap back")
            .setDimension1("prequal")
            .setDimension2("prequal")
            .send()
        sypi.screenController.finishActivity()
    }

    private fun onCloseClicked(item: MenuItem?): Boolean {
        analyticsService.newEventWithLabels("apply", "apply navigation", "tap close")
            .setDimension1("prequal")
            .setDimension2("prequal")
            .send()
        sypi.screenController.finishActivity()
        applyService.clearState()
        // Returning true marks the close menu click as handled.
        return true
    }

    /**
     * Flags are set before setBoolFlag and setMemberData so the presenter and the apply service
     * both receive the form with prequal on and opt-out off.
     */
    fun onContinue() {
        _prequalForm?.prequalFlag = true
        _prequalForm?.prequalOptOutFlag = false
        val presenter = PrequalApplyPresenter(sypi)
        presenter.setBoolFlag(_prequalForm)
        applyService.setMemberData(_prequalForm)

        sypi.screenController.showModelAndContent(
            NavigationTarget.APPLY,
            presenter
        )
        analyticsService.newEventWithLabels("apply", "prequal verify", "tap continue").send()
    }

    /**
     * Edit marks prequal with opt-out on, sets setFirstName2 to an empty string, and opens the
     * profile page instead of the prequal presenter.
     */
    fun onEdit() {
        _prequalForm?.prequalFlag = true
        _prequalForm?.prequalOptOutFlag = true
        _prequalForm?.setFirstName2("")
        applyService.setMemberData(_prequalForm)
        sypi.screenController.showModelAndContent(
            NavigationTarget.APPLY,
            ApplyProfilePage(sypi)
        )
        analyticsService.newEventWithLabels("apply", "prequal verify", "tap edit").send()
    }

    /**
     * Shows the phone disclaimer string in a bottom sheet through dataCleaner under the tag
     * "Disclaimer", then sends the disclosure tap event.
     */
    fun showDisclaimer() {
        val resources = PlugInCore.getActivity().resources
        val disclaimerMessage = resources.getString(R.string.sypi_mobile_phone_disclaimer)
        val sheet = DisclaimerBottomSheet.newInstance(disclaimerMessage)
        sypi.dataCleaner.showDialog(sheet, "Disclaimer")
        trackDisclosureTap()
    }

    fun trackDisclosureTap() {
        analyticsService.newEventWithLabels("apply", "prequal verify", "tap phone disclosure")
            .send();
    }

    /**
     * Starts empty, so the first createView has no old listener to clear.
     */
    private var viewRef = WeakReference<PrequalVerifyView>(null as PrequalVerifyView?)
    private lateinit var applyService: ApplyController

    fun updateForm(prequalForm: ApplyFormData?) {
        // Wraps the input in a new ApplyFormData instead of keeping the caller's object, then
        // hands that instance to the apply service.
        _prequalForm = ApplyFormData(prequalForm)
        applyService.setMemberData(_prequalForm)
    }

    override fun bindView(control: ToolbarController) {
        control.setBackIcon()
        control.setNavigationClickListener { view: View? ->
            Callback.onClick_enter(view)
            try {
                onBackClicked(view)
                Callback.onClick_exit()
            } catch (th: Throwable) {
                Callback.onClick_exit()
                throw th
            }
        }
        control.showCloseButton { item: MenuItem? ->
            Callback.onMenuItemClick_enter(item)
            try {
                // The value from onCloseClicked is the lambda's result and becomes the menu item's
                // handled flag; exit is recorded on both paths.
                val handled = onCloseClicked(item)
                Callback.onMenuItemClick_exit()
                handled
            } catch (th: Throwable) {
                Callback.onMenuItemClick_exit()
                throw th
            }
        }
    }

    /**
     * Back is always allowed from this screen.
     */
    override fun canGoBack(): Boolean {
        return true
    }
}
