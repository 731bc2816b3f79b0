/*
 * Runs the add-cardholder screen on top of the inherited AddCardholderFlow. createView builds the
 * view, makes this presenter its listener and logs a screen view. onSubmit logs the tap, turns the
 * spinner on and passes the three entered fields to addCardholder; onComplete turns the spinner
 * off. The toolbar gets a close button, and its first item is hidden while isSubmitting is true.
 */
package com.obrito.plugin

import android.content.Context
import java.lang.ref.WeakReference

internal class AddCardholderPresenter(sypi: PlugInCore)
    : AddCardholderFlow(sypi),
        ViewFactory2, Dismissible, ToolbarListener,
        AddCardHolderView.ViewListener, CardBinder {

    /**
     * Weak handle to the view; it holds null until createView runs and does not keep the view
     * alive by itself.
     */
    var viewRef: WeakReference<AddCardHolderView?> = WeakReference(null)

    /**
     * The view this Presenter is managing.
     */
    private lateinit var view: AddCardHolderView

    override fun createView(context: Context): AddCardHolderView {
        return instantiateView(context).apply {
            bindStyles(sypi.styleService)
            viewListener = this@AddCardholderPresenter
            view = this
            sypi.pluginConfig.newScreenView("add cardholder").newEvent()
            // Set after the field assignment above, so both refer to the same instance.
            viewRef = WeakReference(view)
        }
    }

    /**
     * Instantiate the view for this Presenter.
     */
    fun instantiateView(context: Context): AddCardHolderView {
        return AddCardHolderView(context)
    }

    override fun onCancel() {
        sypi.loadingController().hide()
    }

    override fun dismiss() {
        trackCancel()
    }

    /**
     * The parameter shadows the view field, so the text below comes from the view that raised the
     * submit.
     */
    override fun onSubmit(view: AddCardHolderView) {
        sypi.pluginConfig.newEventWithLabels("manage cardholders",
                                             "add a new authorized user",
                                             "tap add").newEvent()

        with(sypi) {
            // The spinner stays on until onComplete sets it back to false.
            loadingController().spinner().setLoading(true)
        }

        val firstName = view.etFirstName.textAsString
        val lastName = view.etLastName.textAsString
        val dob = view.etDate.textAsString
        addCardholder(firstName, lastName, dob)
    }

    override fun onComplete() {
        sypi.loadingController().spinner().setLoading(false)
    }

    /**
     * Tracks a user tapping 'Cancel'.
     */
    private fun trackCancel() {
        sypi.pluginConfig.newEventWithLabels(
                "manage cardholders",
                "add a new authorized user",
                "tap cancel"
        ).newEvent()
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null)
        // The close callback hides the loading controller through onCancel and then reports true.
        toolbarControl.showCloseButton {
            onCancel()
            return@showCloseButton true
        }

        sypi.styleService.getRef("authorizedUsers", "addCardholder", "screenTitle")
                .bindToolbar(toolbarControl.toolbar)

        // Checked once per bindView call, so the item stays as it was if isSubmitting changes
        // afterwards.
        if (isSubmitting) {
            toolbarControl.setFirstItemHidden(true)
        }
    }

    fun hasSecondaryAction(): Boolean {
        return false
    }

    /**
     * Reports true only while isSubmitting is true.
     */
    override fun canDismiss(): Boolean {
        return isSubmitting
    }

    override fun onDismiss3() {
    }

}
