/*
 * Drives the rewards screen. It builds the view from the rewards manager's redeemable certificates
 * and progress model, sends menu actions and redeem taps to other screens under the ACCOUNT
 * target, and refreshes the view when a REWARDS event arrives. The view is held weakly, so a
 * refresh is skipped once the view is gone. The constructor passes the presenter to the host's
 * dispatchEvent, and the analytics tracker is taken from the plugin config once at that point.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class RewardsPresenter implements ViewFactory2, ToolbarListener, EventListener {

    // [START] variables
    public final PlugInCore host;
    public WeakReference<RewardsView> viewRef;
    public MetricsTracker tracker;
    // [END] variables

    // [START] constructor
    public RewardsPresenter(PlugInCore appContext) {
        // Starting empty makes onEvent2 do nothing before createView has run.
        viewRef = new WeakReference<>(null);
        host = appContext;
        tracker = appContext.getPluginConfig();
        host.dispatchEvent(this);
    }
    // [END] constructor

    // [START] view registration
    public RewardsView newView(Context context) {
        return new RewardsView(context);
    }

    @Override
    public RewardsView createView(Context context) {
        final RewardsView view = newView(context);

        viewRef = new WeakReference<>(view);
        view.setListener(this);
        populateView(view);
        tracker.newScreenView("rewards").send();
        return view;
    }

    /**
     * The last argument is true when the manager has no redeemed or expired certificates.
     */
    public void populateView(RewardsView view) {
        final RewardsManager controller = host.getStatementManager();
        List<Certificate> certificates = controller.getRedeemableCertificates();
        boolean bExpired = controller.getRedeemedAndExpiredCertificates().isEmpty();
        view.bind(host.getNetworkClient(), certificates, controller.getRewardsProgressModel(), bExpired);
    }
    // [END] view registration


    // [START] click listeners and action

    public void onRewardsAction(RewardsMenuItem item) {
        // setup the description for the item clicked
        String description = TextUtils.isEmpty(item.getDescription()) ? "" : item.getDescription().toLowerCase(Locale.US);

        // event to the tracker for analytics and track
        host.getPluginConfig().newEventWithLabels("rewards", description, "tap").send();

        switch (item) {
            case PAST_REWARDS:
                openPastRewards();
                break;

            case PROGRAM_DETAILS:
                openProgramDetails();
                break;
        }
    }

    /**
     * position indexes the manager's redeemable list as read now, so it must match the list the
     * view was bound with. Otherwise the wrong certificate is redeemed, or get throws
     * IndexOutOfBoundsException. The certificate id goes into the event as dimension 1.
     */
    public void onRedeem(final int position) {
        final RewardsManager controller = host.getStatementManager();
        final Certificate certificate = controller.getRedeemableCertificates().get(position);
        final RedeemRewardPresenter rewardPresenter = new RedeemRewardPresenter(host, certificate);

        tracker.newEventWithLabels("rewards", "redeem reward", "tap").setDimension1(certificate.getId()).send();
        ScreenController navigator = host.getScreenNavigator();
        navigator.showScreen(NavigationTarget.ACCOUNT, rewardPresenter);
    }

    /**
     * Both openers show their screen under the ACCOUNT target. openProgramDetails builds the item
     * on each tap.
     */
    public void openPastRewards() {
        final RewardsViewFactory pastRewards = new RewardsViewFactory(host);

        final ScreenController navigator = host.getScreenNavigator();
        navigator.showScreen(NavigationTarget.ACCOUNT, pastRewards);
    }

    public void openProgramDetails() {
        ScreenController navigator = host.getScreenNavigator();
        navigator.showScreen(NavigationTarget.ACCOUNT, buildProgramDetails());
    }

    // [END] click listeners and action

    // [START] Custom action bar

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        // A missing content path gives the placeholder item's value instead of null.
        toolbar.setTitle(host.getNetworkClient().getContent("rewards", "rewardsView", "title").getValue());
    }
    // [END] Custom action bar


    // [START] Event handler

    @Override
    public void onEvent2(EventListener.EventType2 event) {
        // Other event types are ignored. The view is only updated when the manager reports
        // rewards, so an empty result leaves the old list on screen.
        if (event == EventListener.EventType2.REWARDS) {
            final RewardsView view = viewRef.get();
            if (null != view) {
                RewardsManager controller = host.getStatementManager();
                if (controller.hasRewards()) {
                    view.updateRewards(controller.getRedeemableCertificates(), controller.getRewardsProgressModel());
                }
            }
        }
    }
    // [END] Event handler

    /**
     * @return the rewards program details item with its title and terms url.
     */
    public SharePdfItem buildProgramDetails() {
        ConfigManager2 features = host.getNetworkClient();
        String title = features.getContent("rewards", "programDetailsView", "title").getValue();
        String url = host.getAssetUrl("rewards_program_terms");
        SharePdfItem details = new SharePdfItem(host, title, url);
        // This hint text is stored on the item and is separate from the title shown to the user.
        details.setHintText("rewards program details");
        return details;
    }
}
