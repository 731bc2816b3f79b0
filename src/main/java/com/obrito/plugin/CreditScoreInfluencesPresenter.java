/*
 * Shows the credit score influences content, with its title taken from the content provider.
 * consumesBack and canDismiss both return true, and onDismiss3 is the handler that runs the back
 * path. That path navigates to the credit score screen with a new controller and then logs a
 * back-tap event.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.creditscore.CreditScoreController;

import java.lang.ref.WeakReference;

public class CreditScoreInfluencesPresenter implements ViewFactory2, CardBinder, ToolbarListener {

    public final PlugInCore host;
    public MetricsTracker tracker;
    public WeakReference<CreditScoreInfluencesView> screenRef = new WeakReference<>(null);

    public CreditScoreInfluencesPresenter(PlugInCore host) {
        this.host = host;
        tracker = host.getPluginConfig();
    }

    @Override
    public CreditScoreInfluencesView createView(Context context) {
        CreditScoreInfluencesView view = createCreditScoreView(context);
        // The new view replaces the earlier weak reference on each call.
        screenRef = new WeakReference<>(view);
        view.setListener(this);
        view.bindContent(host.getNetworkClient());
        tracker.newEvent()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("credit score influences")
                .send();
        return view;
    }

    @Override
    public void bindView(ToolbarController controller) {
        ContentItem title = host.getNetworkClient().getContent("creditScore", "influences", "title");
        controller.setTitle(title.getValue());
    }

    public CreditScoreInfluencesView createCreditScoreView(Context context) {
        return new CreditScoreInfluencesView(context);
    }

    public void showCreditScoreDetails() {
        // Navigation happens before the analytics event is sent.
        host.getNavigator().navigateTo(NavigationTarget.CREDIT_SCORE, new CreditScoreController(host));

        tracker.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score influences")
                .setEventAction("tap back")
                .setEventLabel("tap")
                .send();

    }

    @Override
    public boolean consumesBack() {
        return true;
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void onDismiss3() {
        showCreditScoreDetails();
    }
}
