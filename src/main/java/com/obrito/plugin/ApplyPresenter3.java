package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * Starts the apply flow and chooses its first screen.
 */
public class ApplyPresenter3 implements ViewFactory2, Dismissible, CardBinder {
    public PlugInCore host;
    public WalletEligibilityManager settings;

    /**
     * True while the apply flow is being started; prevents starting it again.
     */
    public boolean busy = false;

    /**
     * Apply flow sets up controller with the host app.
     *
     * @param host host app for persisted controller
     */
    public ApplyPresenter3(PlugInCore host) {
        this.host = host;
        this.settings = host.getLayoutManager();
    }

    /**
     * Create and return a new instance of {@link EmptyView}
     * for the state while preparing the apply screens.
     *
     * @return apply view
     */
    public EmptyView newView(Context context) {
        return new EmptyView(context);
    }

    /**
     * Starts the apply flow unless it is already starting and returns an empty view.
     *
     * @param context activity context used to construct the view
     * @return an empty view for the flow
     */
    @Override
    public EmptyView createView(Context context) {
        // This stops a second start when the view is recreated before the posted task clears busy.
        // A view is returned either way.
        if (!busy) {
            startApply();
        }

        return newView(context);
    }

    /**
     * Back navigation is not consumed by this presenter.
     */
    @Override
    public boolean consumesBack() {
        return false;
    }

    /**
     * Sets up the toolbar and adds the close menu item.
     *
     * @param toolbar menu builder provided by UI
     */
    @Override
    public void bindView(ToolbarController toolbar) {
        if (Analytics.AnalyticsAppType.HOST_APP == Analytics.getInstance().getAppType()) {
            // In the host app type the navigation icon is removed, leaving Close as the way out.
            toolbar.applyNavigationIcon((Drawable) null);
        }

        toolbar.addMenuItem("Close", R.drawable.sypi_apply_icon_close, this::onCloseSelected);
    }

    /**
     * On Close menu item menu action clear any pending fill items
     * and dismiss.
     *
     * @param item action menu item selected
     * @return true to indicate consuming the selected action
     */
    public final boolean onCloseSelected(MenuItem item) {
        // Pre-fill data is cleared before dismissing, so entries do not carry into a later apply.
        host.getPreFillManager().clear();
        host.getNavigator().dismiss();
        return true;
    }

    /**
     * Nothing to clean up on dismiss.
     */
    @Override
    public void dismiss() {

    }

    /**
     * Chooses the flow to launch: a pending express request launches the prequal
     * related flows, otherwise the apply flow or its fallback.
     */
    public void startApply() {
        // busy is set before branching and cleared only inside the posted tasks, so it stays true
        // until the chosen screen is shown.
        busy = true;

        if (Analytics.getInstance().isExpressPending()) {
            // The pending express flag is consumed here, so the next start takes the normal apply
            // path.
            Analytics.getInstance().setExpressPending(false);
            if (isPrequalEnabled()) {
                launchVerifiedFlow();
            } else {
                launchPrequalFlow();
            }
            return;
        }

        // When Payfone is enabled, express versus standard is decided later by isPayfoneAvailable.
        // Otherwise the standard screen is always used.
        if (settings.isPayfoneEnabled()) {
            launchApplyFlow();
        } else {
            showFallbackApply();
        }
    }

    public void launchPrequalFlow() {

        host.postBackground(() -> {
            host.getNavigator().push(new PrequalOfferFailureAction(host));

            busy = false;
        });
    }

    public final boolean isPrequalEnabled() {
        return host.getNetworkClient().getFeatures().getBoolean("prequal", false);
    }

    public void launchVerifiedFlow() {

        // Navigation stays locked from before posting until after the screen is shown.
        host.getNavigator().lockNavigation();
        host.postBackground(() -> {

            ViewFactory2 viewFactory;

            // An express apply also selects PrequalPresenter, even without Payfone.
            if (settings.isPayfoneAvailable() || Analytics.getInstance().isExpressApply()) {

                viewFactory = new PrequalPresenter(host);

            } else {

                viewFactory = new ApplyProfilePage(host);
            }

            host.getNavigator().show(NavigationTarget.APPLY, viewFactory);
            busy = false;

            host.getNavigator().unlockNavigation();
        });
    }

    /**
     * Shows the express or the standard apply screen, depending on
     * whether Payfone is available.
     */
    public void launchApplyFlow() {
        host.getNavigator().lockNavigation();
        host.postBackground(() -> {
            if (settings.isPayfoneAvailable()) {
                showExpressApply();
            } else {
                showStandardApply();
            }

            busy = false;
            host.getNavigator().unlockNavigation();
        });
    }

    /**
     * Standard apply flow.
     */
    public void showStandardApply() {
        // The express flag is reset so later isExpressApply checks see the standard flow.
        Analytics.getInstance().setExpressApply(false);
        host.getNavigator().show(NavigationTarget.APPLY, new ApplyProfilePage(host));
    }

    /**
     * Express Apply flow with Payfone.
     */
    public void showExpressApply() {
        Analytics.getInstance().setExpressApply(true);
        host.getNavigator().show(NavigationTarget.APPLY, new PayfoneEligibilityController(host));
    }

    /**
     * Shows the standard apply screen when Payfone is not enabled.
     */
    public void showFallbackApply() {
        host.postBackground(() -> {
            showStandardApply();
            busy = false;
        });
    }
}
