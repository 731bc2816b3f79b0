/*
 * Shows the payment-failure screen. It builds an error view, listens to its buttons, and tracks a
 * screen view labelled with the configured failure message. A tap on the primary button records an
 * event and dismisses the screen. A dial request records the number in analytics and then dials
 * it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class PaymentFailurePresenter
    implements ViewFactory2, ToolbarListener, InternalServerErrorView2.CallListener
{
  @Override
  public void bindView(ToolbarController toolbar) {
    toolbar.setNavigationIcon((Drawable) null);
  }

  public WeakReference viewRef = new WeakReference(null);

  public PlugInCore plugin;
  public ConfigManager2 strings;
  public MetricsTracker analytics;

  public PaymentFailurePresenter(PlugInCore plugin) {
    this.plugin = plugin;
    this.strings = plugin.getNetworkClient();
    this.analytics = plugin.getPluginConfig();
  }

  @Override
  public InternalServerErrorView2 createView(Context context) {
    // The old view's listener is cleared before a new view replaces it in the weak reference, so
    // only the newest view calls back.
    InternalServerErrorView2 v = (InternalServerErrorView2)viewRef.get();
    if (v != null) {
      v.setListener(null);
    }
    v = newPaymentView(context);
    viewRef = new WeakReference(v);

    v.setListener(this);
    v.applyTheme(strings);

    String message =
        strings.getContent("payment", "internalServerError", "message").getValue();
    analytics.newScreenView("payment process failure")
        .withLabel(message)
        .newEvent();
    return v;
  }

  public InternalServerErrorView2 newPaymentView(Context context) {
    return new InternalServerErrorView2(context);
  }

  @Override
  public void onDial(String phone) {
    // The phone number is part of the event label, so "555" gives "tap call 555".
    String label = String.format("tap call %s", phone);
    analytics.newEventWithLabels("payments", "payment process failure customer service", label)
        .newEvent();
    ViewAccessibility.dialPhone(phone);
  }

  @Override
  public boolean isCancelable() {
    return true;
  }

  @Override
  public void onPrimaryClick(View v) {
    analytics.newEventWithLabels("payments", "payment process failure", "tap done")
        .newEvent();
    plugin.getNavigator().dismiss();
  }

  /**
   * The secondary button does nothing on this screen.
   */
  @Override
  public void onSecondaryClick(View v) {
  }
}
