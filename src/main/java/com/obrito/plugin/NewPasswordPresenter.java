/*
 * Runs the step of a password reset where the user enters a new password. createView builds a
 * PasswordResetView wired back to this presenter. onSaveClicked encrypts the typed password,
 * builds the update request and sends it on a background thread. The response is handled on the UI
 * thread, where its code chooses a server message, a result dialog or a generic error. Both cancel
 * and the "pw_reset_dismiss" event reset the shared PasswordResetFlow.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

public class NewPasswordPresenter
    implements ViewFactory2, EventBus.EventListener, ToolbarListener
{

  @Override
  public boolean isCancelable() {
    return false;
  }

  public final PlugInCore plugin;
  public WeakReference viewRef = new WeakReference(null);
  public final PasswordResetFlow resetFlow;

  public NewPasswordPresenter(PlugInCore plugin,
                                 PasswordResetFlow resetFlow)
  {
    this.plugin = plugin;
    this.resetFlow = resetFlow;
  }

  /**
   * Clears the callback of any earlier view so only the newest view reports to this presenter.
   */
  @Override
  public PasswordResetView createView(Context context) {
    PasswordResetView v = new PasswordResetView(context);
    PasswordResetView curr = (PasswordResetView)viewRef.get();
    if (curr != null) {
      curr.setCallback(null);
    }
    viewRef = new WeakReference(v);
    v.setCallback(this);
    v.bindContent(
        plugin.getNetworkClient(), resetFlow.getItems(), getScreenName());
    EventBus.register(this);
    return v;
  }

  public void onCancel() {
    plugin.getPluginConfig().newEventWithLabels("reset password", "reset password navigation", "tap cancel")
        .newEvent();
    resetFlow.reset();
  }

  /**
   * The request, including the encrypted password, is built on the UI thread before the background
   * task starts; an exception while building it is logged and a generic error is shown.
   */
  public void onSaveClicked() {
    plugin.getPluginConfig().newEventWithLabels("reset password", "save new password and continue", "tap")
        .newEvent();
    ViewAccessibility.hideCurrentKeyboard();
    plugin.getNavigator().showProgress();
    try {
      final ApiRequest request = PasswordResetRequests.resetUpdateRequest(
          resetFlow.getMessage(),
          plugin.getStateStore().encrypt(
              ((PasswordResetView)viewRef.get()).getPassword()));
      // The network call runs on the background executor, and the result is posted back to the UI
      // thread because handleResponse touches views.
      BackgroundExecutor.execute(() -> {
        final WalletApiResult response = WalletApiResult.fromRequest(request);
        UiThreadUtil.post(() -> {
          handleResponse(response);
        });
      });
    } catch (Exception ex) {
      SypiLog.logStackTrace(ex);
      MessageDialogs.showGenericErrorWithAnalytics(plugin.getPluginConfig(), "enter new password");
    }
  }

  @Override
  public void onEvent(Object item, Object[] arguments) {
    // Matches the event tag passed to the contact-us dialog in showResult, so closing that dialog
    // resets the flow.
    if (item != null && item.equals("pw_reset_dismiss")) {
      resetFlow.reset();
    }
  }

  /**
   * Returns without hiding progress when the view is gone; otherwise it hides progress and
   * branches on the response code string.
   */
  public final void handleResponse(WalletApiResult response) {
    PasswordResetView v = (PasswordResetView)viewRef.get();
    if (v == null) {
      return;
    }
    plugin.getNavigator().hideProgress();

    switch (response.getCode()) {
      case "400":
        MessageDialogs.showMessageWithAnalytics(
            plugin.getPluginConfig(), "enter new password", response.getMessage());
        break;
      case "300":
        showResult(response);
        break;
      default:
        MessageDialogs.showGenericErrorWithAnalytics(plugin.getPluginConfig(), "enter new password");
    }
  }

  /**
   * A customer-service phone in the response leads to a contact dialog; without one, the
   * configured success title and message are shown and a screen view is tracked.
   */
  private void showResult(WalletApiResult response) {
    if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
      MessageDialogs.showContactUsDialog(
          plugin.getPluginConfig(), "enter new password",
          response.getCustomerServicePhone(),
          response.getMessage(),
          "pw_reset_dismiss");
    }else{
      final ConfigManager2 strings = plugin.getNetworkClient();
      final String title = strings.getContent("resetPassword", "updatePassword", "successTitle").getValue();
      final String message = strings.getContent("resetPassword", "updatePassword", "successMessage").getValue();
      MessageDialogs.showDialog(new PasswordResetFlow.MessageDialog(title, message));
      plugin.getPluginConfig().newScreenView("password reset successfully alert")
          .newEvent();
    }
  }

  @Override
  public void bindView(ToolbarController toolbar) {
    toolbar.setNavigationIcon((Drawable) null);
    plugin.getNetworkClient()
        .getContent("resetPassword", "header", "screenTitle")
        .bindToolbar(toolbar.getToolbar());
  }

  public String getScreenName() {
    return "resetPassword";
  }
}
