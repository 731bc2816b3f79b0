/*
 * Supplies the autopay-complete card and reacts to its buttons and to dismissal. createView builds
 * a themed AutoPayCompleteView, hands it the AutoPay data and this object as its listener, and
 * records a screen view named by successMessage. Only a weak reference to the latest view is kept;
 * a new view first detaches the listener from the previous one. Both dismissing and the primary
 * button pop navigation back to the account root, with the primary button also logging a tap
 * event.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;

public class AutoPayCard implements ViewFactory2, FloatingCardView.OnButtonClickListener, CardBinder, ToolbarListener {
  public final AutoPay autoPay;
  public final PlugInCore host;
  public final String successMessage;
  /**
   * Weak, so the card does not keep a discarded view alive. It starts empty so the first
   * createView has nothing to detach.
   */
  public WeakReference<AutoPayCompleteView> cardRef = new WeakReference<>(null);

  public AutoPayCard(PlugInCore host, AutoPay autoPay) {
    this(host, autoPay, "successfully setup autopay");
  }

  public AutoPayCard(PlugInCore host, AutoPay autoPay, String successMessage) {
    this.host = host;
    this.autoPay = autoPay;
    this.successMessage = successMessage;
  }

  @Override
  public AutoPayCompleteView createView(Context context) {
    AutoPayCompleteView autoPayCompleteView = cardRef.get();
    if (autoPayCompleteView != null) {
      // Detaches this object from the previous view so that a stale view can no longer trigger
      // navigation.
      autoPayCompleteView.setListener(null);
    }
    autoPayCompleteView = buildView(context, host.getNetworkClient());
    cardRef = new WeakReference<>(autoPayCompleteView);

    autoPayCompleteView.setListener(this);
    autoPayCompleteView.setAutoPay(this.autoPay);
    host.getPluginConfig()
      .trackScreen(successMessage)
      .send();

    return autoPayCompleteView;
  }

  /**
   * Overridable construction step. The config passed in is whatever host.getNetworkClient returns.
   */
  public AutoPayCompleteView buildView(Context context, ConfigManager2 config) {
    AutoPayCompleteView view = new AutoPayCompleteView(context);
    view.applyTheme(config);
    return view;
  }

  @Override
  public void bindView(ToolbarController toolbar) {
    // Passing null removes the toolbar's navigation icon for this card.
    toolbar.setNavigationIcon((Drawable) null);
  }

  @Override
  public boolean isFullScreen() {
    return false;
  }

  @Override
  public boolean canDismiss() {
    return true;
  }

  @Override
  public void onDismiss3() {
    navigateToAccount();
  }

  @Override
  public void onPrimaryClick(View view) {
    host.getPluginConfig().trackEvent("autopay", "autopay done", "tap").send();
    navigateToAccount();
  }

  @Override
  public void onSecondaryClick(View view) {

  }

  private void navigateToAccount() {
    host.getNavigator().perform(new OperationList.OperationListBuilder()
      .addPopToRoot(NavigationTarget.ACCOUNT)
      .build());
  }
}
