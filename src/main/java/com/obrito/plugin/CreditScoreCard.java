/*
 * Supplies the credit-score tips card. createView builds the tips view, makes this object its
 * presenter, binds its content from the network client and logs a screen view. The toolbar title
 * comes from the tips content. Dismissing the card calls openCreditScore, which navigates to the
 * credit-score screen with a new controller and logs a tap-back event, so closing the tips always
 * leads there.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.creditscore.CreditScoreController;

import java.lang.ref.WeakReference;

/**
 * CreditScoreCard is the controller for the card.
 */
public class CreditScoreCard implements ViewFactory2, CardBinder, ToolbarListener {
  public final PlugInCore host;
  /**
   * Holds the most recent tips view without keeping it alive. Unlike AutoPayCard, the previous
   * view's presenter is not cleared when a new one is created.
   */
  public WeakReference<CreditScoreTipsView> cardRef = new WeakReference<>(null);
  public MetricsTracker analytics;

  public CreditScoreCard(PlugInCore host) {
    this.host = host;
    this.analytics = host.getPluginConfig();
  }

  @Override
  public CreditScoreTipsView createView(Context context) {
    CreditScoreTipsView view = newCardView(context);
    cardRef = new WeakReference<>(view);
    view.setPresenter(this);
    view.bindContent(host.getNetworkClient());
    analytics.newEvent()
        .setHitType(TrackingEvent.HitType.ScreenView)
        .setScreenName("credit score tips")
        .send();
    return view;
  }

  /**
   * Overridable so a different tips view can be supplied.
   */
  public CreditScoreTipsView newCardView(Context context) {
    return new CreditScoreTipsView(context);
  }

  @Override
  public void bindView(ToolbarController toolbar) {
    ContentItem title = host.getNetworkClient().getContent("creditScore", "tips", "title");
    toolbar.setTitle(title.getValue());
  }

  public void openCreditScore() {
    host.getNavigator().navigateTo(NavigationTarget.CREDIT_SCORE, new CreditScoreController(host));
    this.analytics.newEvent()
        .setHitType(TrackingEvent.HitType.Event)
        .setEventCategory("credit score tips")
        .setEventAction("tap back")
        .setEventLabel("tap")
        .send();
  }

  @Override
  public boolean isFullScreen() {
    return true;
  }

  @Override
  public boolean canDismiss() {
    return true;
  }

  @Override
  public void onDismiss3() {
    openCreditScore();
  }
}
