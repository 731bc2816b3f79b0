/*
 * Drives the AutoPay cancellation screens: the primary button clears errors, shows progress and
 * runs submitCancellation through postBackground, which sends the setAutoPay request and navigates
 * to a result screen. Subclasses supply form reset and error clearing and may override the alert
 * name and the success screen. The exit alert and its two buttons send analytics named by
 * getExitAlertName.
 */
package com.obrito.plugin;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.model.AutoPay;

/**
 * Base class for AutoPay cancellation flows
 */
public abstract class AutoPayCancelHandler implements FloatingCardView.OnButtonClickListener {

  public final PlugInCore host;
  public final AutoPay autoPay;

  public AutoPayCancelHandler(PlugInCore host, AutoPay autoPay) {
    this.host = host;
    this.autoPay = autoPay;
  }

  @Override
  public void onSecondaryClick(View view) {
    resetFormState();
    host.getPluginConfig().event("autopay", "cancel setup autopay", "tap").send();
  }

  @Override
  public void onPrimaryClick(View view) {
    clearErrors();
    host.getViewController().showProgress();
    // The request runs through postBackground rather than on the thread delivering the click.
    host.postBackground(this::submitCancellation);
  }

  public abstract void resetFormState();
  public abstract void clearErrors();

  public String getExitAlertName() {
    return "exit autopay enrollment alert";
  }

  public AutoPayCard createCancelScreen() {
    return new AutoPayCard(host, autoPay);
  }

  public void submitCancellation() {
    WalletApiResult response = WalletApiResult.fromRequest(PaymentRequests.setAutoPay(host, true, autoPay));

    // Assigned in exactly one branch below: only code "200" counts as success, and any other code,
    // null included, leads to the failure screen.
    OperationList navigation;

    // cancel succeeded
    if ("200".equals(response.getCode())) {
      AutoPayManager manager = host.getWalletStore();
      // On success the wallet store records this AutoPay together with whether the freshly fetched
      // eligibility allows modification, before the cancel screen is built.
      manager.enroll(autoPay, manager.fetchEligibility().isEligibleToModify());
      navigation = new OperationList.OperationListBuilder()
          .addToViewControl(NavigationTarget.ACCOUNT, createCancelScreen())
          .build();
    }
    // cancel failed - show error screen
    else {
      // The failure text comes from configured content, not from the response.
      String errorMessage = host.getNetworkClient()
          .getContent("payment", "internalServerError", "message")
          .getText();
      navigation = new OperationList.OperationListBuilder()
          .addToViewControl(NavigationTarget.ACCOUNT, new PaymentFailurePresenter2(host, errorMessage))
          .build();
    }
    // Progress is hidden and navigation applied on both branches, once the screen to show has been
    // built.
    host.getViewController().hideProgress();
    host.getViewController().apply(navigation);

  }

  public void onExitConfirmed(DialogInterface dialog, int which) {
    // Pops the ACCOUNT stack back to its root, leaving the flow.
    host.getViewController().apply(new OperationList.OperationListBuilder().addPopToRoot(NavigationTarget.ACCOUNT).build());
    host.getPluginConfig().event("autopay", getExitAlertName(), "tap exit").send();
  }

  public void showExitAlert(String title, String message, String positiveButton, String negativeButton) {
    // The dialog is not cancelable, so it closes only through one of its two buttons.
    MessageDialogs.show(ctx -> new AlertDialog.Builder(ctx)
        .setCancelable(false)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButton, this::onExitConfirmed)
        .setNegativeButton(negativeButton, this::onStayClicked)
        .create());

    host.getPluginConfig().screen(getExitAlertName()).send();
  }

  public void onStayClicked(DialogInterface dialog, int which) {
    dialog.dismiss();
    host.getPluginConfig().event("autopay", getExitAlertName(), "tap cancel").send();
  }
}
