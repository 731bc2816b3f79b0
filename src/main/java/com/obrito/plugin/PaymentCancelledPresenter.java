/*
 * Presents the confirmation shown after a scheduled payment is cancelled: createView binds the
 * payment to a new view, records the screen view and sends a DeletePayment tracking event. The
 * screen cannot be dismissed and passes no navigation icon; its primary button logs a tap and
 * clears the ACCOUNT stack down to a fresh AccountPresenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentCancelledPresenter implements ViewFactory2,
    CardBinder,
    FloatingCardView.OnButtonClickListener {

  public final PlugInCore plugInCore;
  public final ConfigManager2 configManager;
  public final Transaction paymentDetails;

  public PaymentCancelledPresenter(PlugInCore plugInCore, Transaction paymentDetails) {
    this.plugInCore = plugInCore;
    this.paymentDetails = paymentDetails;
    configManager = plugInCore.getNetworkClient();
  }

  public CancelPaymentConfirmationView newView(Context context) {
    return new CancelPaymentConfirmationView(context);
  }

  @Override
  public CancelPaymentConfirmationView createView(Context context) {
    CancelPaymentConfirmationView view = newView(context);
    // This presenter handles the view's two button taps.
    view.setListener(this);
    view.bindPayment(configManager, paymentDetails);

    plugInCore.getPluginConfig().screen("successful cancel payment").send();
    populateView(plugInCore.getPluginConfig().newEvent(), paymentDetails);

    return view;
  }

  @Override
  public boolean isDismissable() {
    return false;
  }

  @Override
  public void onSecondaryClick(View v) {
    // no-op for this screen
  }

  @Override
  public void onPrimaryClick(View v) {
    plugInCore.getPluginConfig().event("activity", "successful cancel payment", "tap done").send();
    // Pops everything from the ACCOUNT stack and pushes a new AccountPresenter, leaving no earlier
    // screen to return to.
    plugInCore.getViewController().apply(new OperationList.OperationListBuilder()
        .addPopAllThenViewControl(NavigationTarget.ACCOUNT, new AccountPresenter(plugInCore))
        .build());
  }

  @Override
  public void bindView(ToolbarController controller) {
    controller.applyNavigationIcon((Drawable) null);
  }

  public void populateView(TrackingEvent event, Transaction paymentDetails) {
    event.setHitType(TrackingEvent.HitType.DeletePayment);

    // Both dates are sent in the compact format with Locale.US, so the output does not depend on
    // the device locale.
    SimpleDateFormat compactDateFormat = new SimpleDateFormat(BillingAccount.compactDateFormat, Locale.US);
    String currentDate = compactDateFormat.format(new Date(System.currentTimeMillis()));

    String scheduledPaymentDate = "";
    // The scheduled date arrives in the slash format and is converted to the compact one; if
    // parsing fails, dimension 21 is sent as an empty string.
    try {
      SimpleDateFormat slashDateFormat = new SimpleDateFormat(BillingAccount.slashDateFormat, Locale.US);
      scheduledPaymentDate = compactDateFormat.format(slashDateFormat.parse(paymentDetails.getScheduledDate()));
    } catch (ParseException ignored) { }

    event.setDimension21(scheduledPaymentDate);
    event.setDimension22(currentDate);
    event.setPaymentTotal(paymentDetails.getAmount());
    event.setPaymentId(paymentDetails.getPaymentId());

    // Sent immediately, once per createView call.
    event.send();
  }
}
