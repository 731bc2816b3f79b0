/*
 * Presents the credit score questions screen. createView builds the view, gives it this presenter
 * and its content, and sends a screen-view event through the tracker taken from the plugin config.
 * The view calls back into the tap handlers, which open a business-rules URL or dial the view's
 * phone number and then send an event. Toolbar dismissal goes through navigateBack, which returns
 * to the credit score target with a new controller.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.creditscore.CreditScoreController;

import java.lang.ref.WeakReference;

public class CreditScoreQuestionsPresenter implements ViewFactory2, CardBinder, ToolbarListener {

    public final PlugInCore flow;
    /**
     * Taken once from the plugin config in the constructor and used for every event this presenter
     * sends.
     */
    public MetricsTracker analytics;

    /**
     * Held weakly so the presenter does not keep the view alive; getView returns whatever it still
     * refers to.
     */
    public WeakReference<CreditScoreQuestionsView>  viewRef = new WeakReference<>(null);

    public CreditScoreQuestionsPresenter(PlugInCore flow) {
        this.flow = flow;
        analytics = flow.getPluginConfig();
    }

    @Override
    public CreditScoreQuestionsView createView(Context context) {
        CreditScoreQuestionsView view = instantiateView(context);
        viewRef = new WeakReference<>(view);

        view.setPresenter(this);
        view.bindContent(flow.getNetworkClient());
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("credit score questions")
                .send();
        return view;
    }

    public CreditScoreQuestionsView instantiateView(Context context) {
        return new CreditScoreQuestionsView(context);
    }

    public void onAnnualReportTapped() {
        // The URL is read from the business rules on each tap rather than cached.
        ViewAccessibility.openUrl(flow.getNetworkClient().getBusinessRules().getConstant("creditScore1"));
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score questions")
                .setEventAction("tap annual credit report url")
                .setEventLabel("tap")
                .send();
    }

    public void onTransUnionTapped() {
        ViewAccessibility.openUrl(flow.getNetworkClient().getBusinessRules().getConstant("creditScore2"));
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score questions")
                .setEventAction("tap transunion url")
                .setEventLabel("tap")
                .send();

    }

    public CreditScoreQuestionsView getView() {
        return viewRef.get();
    }

    public void onCallTapped() {
        CreditScoreQuestionsView view = getView();
        // The number read from the current view is both dialed and appended to the event action.
        String numberText = view.getPhoneNumber();
        ViewAccessibility.dialPhone(numberText);
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score questions")
                .setEventAction("tap to call "+numberText)
                .setEventLabel("tap")
                .send();
    }

    @Override
    public void onDismiss3() {
        navigateBack();
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        toolbar.setTitle(flow.getNetworkClient().getContent("creditScore", "questions", "title").getValue());
    }

    /**
     * Navigates first, then records the back tap; onDismiss3 reaches this same path.
     */
    public void navigateBack() {
        flow.getNavigator().navigate(NavigationTarget.CREDIT_SCORE, new CreditScoreController(flow));
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score questions")
                .setEventAction("tap back")
                .setEventLabel("tap")
                .send();
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public boolean canDismiss() {
        return true;
    }
}
