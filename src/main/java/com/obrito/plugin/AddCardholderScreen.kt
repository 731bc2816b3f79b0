/*
 * Runs the add-cardholder screen. createView sends a tracking event, builds an AddUserView filled
 * with the eligible users and makes this screen its listener, so add and cancel taps come back
 * here. onAdd turns on the loading state and passes the entered names and birth date to the
 * inherited addCardholder, and onComplete turns loading off again. Cancel, the close button and
 * dismiss all send the same cancel event.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem

class AddCardholderScreen(sypi: PlugInCore,
                          private val eligibleUsers: List<UserProfile2>) :
    AddCardholderFlow(sypi),
    ViewFactory2,
    Dismissible,
    ToolbarListener,
    CardBinder,
    AddUserView.AddUserListener 
    {

  override fun createView(context: Context): AddUserView {
    sypi.pluginConfig
        .track("add cardholder").send()

    return createCardholderView(context).apply {
      populateUsers(sypi.styleService, eligibleUsers)
      listener = this@AddCardholderScreen
    }
  }

  fun createCardholderView(context: Context) = AddUserView(context)

  // Always false. dismiss below only sends the cancel tracking event and does not close anything.
  override fun canDismiss() = false

  override fun onUserSelectionCleared() {
    sypi.pluginConfig
        .track("manage cardholders", "select cardholder", "tap")
        .send()
  }

  override fun onComplete() {
    sypi.navigator.loadingState.setLoading(false)
  }

  override fun bindView(toolbarControl: ToolbarController) {
    with(toolbarControl) {
      // The navigation icon is cleared. The close button goes through onMenuItemSelected to
      // onCancel, which sends the tracking event and closes the navigator.
      applyNavigationIcon(null as Drawable?)
      showCloseButton { item -> onMenuItemSelected(item)  }

      with(sypi.styleService) {
        getRef("authorizedUsers",
            "addCardholder",
            "screenTitle").bindTo(toolbar)
      }

      if (isSubmitting) {
        setFirstItemHidden(true)
      }
    }
  }

  fun onDismissed() {
    // nothing to do
  }

  fun isInProgress() = isSubmitting


  private fun onMenuItemSelected(item: MenuItem): Boolean {
    onCancel()
    return true
  }

  override fun onAdd(view: AddUserView) {
    sypi.pluginConfig
        .track("manage cardholders", "add a new authorized user", "tap add")
        .send()

    // Loading is switched on before the request begins, and onComplete switches it off.
    sypi.navigator.loadingState.setLoading(true)
    addCardholder(view.getFirstName(), view.getLastName(), view.getDateOfBirth())
  }

  override fun onCancel() {
    trackCancelTapped()
    sypi.navigator.close()
  }

  override fun dismiss() {
    trackCancelTapped()
  }

  private fun trackCancelTapped() {
    sypi.pluginConfig
        .track("manage cardholders", "add a new authorized user", "tap cancel")
        .send()
  }
}
