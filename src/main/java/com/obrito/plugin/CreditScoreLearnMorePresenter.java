package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.creditscore.CreditScoreController;

import java.lang.ref.WeakReference;

/**
 * The CreditScoreLearnMorePresenter class implements the ViewFactory2, ToolbarListener, and NavigationListener interfaces
 * and is responsible for presenting the CreditScoreLearnMoreView.
 */
public class CreditScoreLearnMorePresenter implements ViewFactory2, ToolbarListener, NavigationListener {

    public final PlugInCore session;
    /**
     * Held weakly so the presenter does not keep a closed screen alive. It starts empty.
     */
    public WeakReference screenRef = new WeakReference<CreditScoreLearnMoreView>(null);

    /** The clickTracker is an instance of AnalyticsEvent.
     *  It is responsible for the tracking user interactions
     * within the credit score screen.
     */
    public MetricsTracker clickTracker;

    /**
     * Constructor for the CreditScoreLearnMorePresenter class.
     * Initializes the presenter with the provided session.
     *
     * @param session The AppContext session to be used for the presenter.
     */
    public CreditScoreLearnMorePresenter(PlugInCore session) {
        this.session = session;
        // The plugin config serves as the analytics sender for both the screen-view and tap
        // events.
        this.clickTracker = session.getPluginConfig();
    }

    @Override
    public CreditScoreLearnMoreView createView(Context context) {
        CreditScoreLearnMoreView screen = newScreen(context);
        // Only the most recently opened screen is tracked.
        screenRef = new WeakReference<>(screen);

        screen.setListener(this);
        screen.bindData(session.getNetworkClient());

        // A screen view is sent every time the screen opens.
        clickTracker.newEvent()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("credit score learn more")
                .send();

        return screen;
    }

    /**
     * This method is responsible for creating a new CreditScoreLearnMoreView screen.
     *
     * @param context The context used to create the screen.
     * @return The newly created CreditScoreLearnMoreView screen.
     */
    public CreditScoreLearnMoreView newScreen(Context context) {
        return new CreditScoreLearnMoreView(context);
    }

    /**
     * This method is responsible for binding the toolbar data to the provided ToolbarControl.
     *
     * @param toolbarControl The toolbar control to be updated with the toolbar data.
     */
    @Override
    public void bindView(ToolbarController toolbarControl) {
        String title = session.getNetworkClient().
                getContent("creditScore", "learnMore", "title").getText();
        toolbarControl.setTitle(title);
    }

    /**
     * Navigates to the CreditScoreController and sends a "tap back" event to analytics.
     */
    public void trackLearnMore(){
        // Goes back by navigating forward to a new CreditScoreController rather than popping.
        session.getNavigator().navigateTo(NavigationTarget.CREDIT_SCORE,
                new CreditScoreController(session));

        clickTracker.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score learn more")
                .setEventAction("tap back")
                .setEventLabel("tap")
                .send();
    }

    /**
     * Calls [trackLearnMore] to navigate to the CreditScoreController and
     * send an event to analytics.
     */
    @Override
    public void onDismiss3() {
        // Dismissing takes the same path as back, so it is also logged as "tap back".
        trackLearnMore();
    }

    /**
     * @return always true.
     */
    @Override
    public boolean canDismiss() {
        return true;
    }

    /**
     * @return always true.
     */
    @Override
    public boolean isDismissible() {
        return true;
    }
}
