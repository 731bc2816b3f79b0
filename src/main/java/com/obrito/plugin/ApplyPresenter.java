/*
 * Drives the apply interstitial screen: it builds and binds the view, records analytics for taps
 * and opens links whose addresses come from business-rule constants. The view is held weakly, so
 * tap handlers that need it check for null first. Banners are bound when the view is created and
 * again when a BANNERS event arrives through onEvent2. Closing, dismissing or tapping login all
 * navigate to the LOGIN section, while showInterstitial moves on to the next apply screen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

/**
 * Presenter of the apply interstitial screen.
 */
public class ApplyPresenter implements ViewFactory2, EventListener, CardBinder, ToolbarListener {

    public final PlugInCore app;
    /**
     * Taken from the app at construction through the getters shown; config supplies business rules
     * and content, and features supplies banners.
     */
    public final MetricsTracker analytics;
    public final ConfigManager2 config;
    public final BannerManager features;

    public WeakReference<ApplyInterstitialView> viewRef = new WeakReference<>(null);

    public ApplyPresenter(final PlugInCore app) {
        this.app = app;
        analytics = app.getPluginConfig();
        config = app.getNetworkClient();
        features = app.getLocalizer();

        // Hands this presenter to app.dispatchEvent; onEvent2 below reacts only to BANNERS.
        app.dispatchEvent(this);
    }

    /** {@inheritDoc} */
    @Override
    public ApplyInterstitialView createView(final Context context) {

        final ApplyInterstitialView view = newView(context);

        final ApplyInterstitialView existingView = viewRef.get();
        if (null != existingView) {
            // Detaches the previous view so its taps no longer reach this presenter once a new
            // view replaces it.
            existingView.setListener(null);
        }

        view.setListener(this);

        view.bindContent(config);

        // Banners are bound now only if they are already available; otherwise onEvent2 binds them
        // later.
        if (features.hasBanners()) {
            view.bindBanner(features);
        }

        // store the view reference
        viewRef = new WeakReference<>(view);

        analytics.newScreenView("apply interstitial").send();

        return view;
    }

    public ApplyInterstitialView newView(Context context) {
        return new ApplyInterstitialView(context);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    /** Handles a tap on the login link. */
    public void onLoginTapped() {
        navigateToLogin();

        // Unlike the link handlers, login navigates before its event is sent.
        analytics.newEventWithLabels(
                "apply",
                "login",
                "tap").send();
    }

    public void onAccessibilityTapped() {
        final String loginUri = app.getNetworkClient()
                .getBusinessRules().getConstant("accessibilityStatement");

        analytics.newEventWithLabels(
                "apply",
                "accessibility",
                "tap").send();

        // Each link handler looks up its address by constant key, sends the tap event, then opens
        // the address.
        ViewAccessibility.openUrl(loginUri);
    }

    public void onTermsTapped() {
        final String loginUri = app.getNetworkClient().getBusinessRules()
                .getConstant("applyTerms");

        analytics.newEventWithLabels(
                "apply",
                "terms & conditions",
                "tap").send();

        ViewAccessibility.openUrl(loginUri);
    }

    public void onExclusionsTapped() {
        final ApplyInterstitialView view = viewRef.get();

        if (null != view) {
            // The dialog is shown only while the view is alive, but the tap is tracked either way.
            app.getDataCleaner().showDialog(view.getDiscountAgreementDialog(), "");
        }

        analytics.newEventWithLabels(
                "apply",
                "exclusions and details",
                "tap").send();
    }

    public void onPrivacyTapped() {
        final String loginUri = app.getNetworkClient()
                .getBusinessRules().getConstant("internetPrivacyPolicy");

        analytics.newEventWithLabels(
                "apply",
                "privacy policy",
                "tap").send();

        ViewAccessibility.openUrl(loginUri);
    }

    /** Handles a tap on the bank privacy policy link. */
    public void onBankPrivacyTapped() {
        // Reads business rules through the config field set at construction rather than asking the
        // app again.
        final String loginUri = config.getBusinessRules()
                .getConstant("applyPrivacy");

        analytics.newEventWithLabels(
                "apply",
                "examplebank privacy policy",
                "tap privacy policy").send();

        ViewAccessibility.openUrl(loginUri);
    }

    public void onTermsOfUseTapped() {
        final String loginUri = app.getNetworkClient().getBusinessRules()
                .getConstant("termsAndConditions");

        analytics.newEventWithLabels(
                "apply",
                "terms of use",
                "tap").send();

        ViewAccessibility.openUrl(loginUri);
    }

    public final void navigateToLogin() {
        app.getNavigationController().navigateToSection(NavigationTarget.LOGIN);
    }

    /**
     * Tracks the start of the apply form.
     */
    public void onApplyStarted() {

        analytics.newEventWithLabels(
                "apply",
                "apply form start",
                "tap apply").send();
    }

    /** {@inheritDoc}
     * Currently we only handle banners event. */
    @Override
    public void onEvent2(EventListener.EventType2 event) {
        final ApplyInterstitialView view = viewRef.get();
        // Other event types are ignored, as are banner events arriving when no view exists.
        if (null != view && event == EventListener.EventType2.BANNERS) {
            view.bindBanner(features);
        }
    }

    public void showInterstitial() {

        // The app type is set before the next screen is shown and the start event is sent.
        Analytics.getInstance().setAppType(Analytics.AnalyticsAppType.APPLY_INTERSTITIAL);

        app.getNavigationController().showInSection(NavigationTarget.APPLY, new ApplyPresenter3(app));

        onApplyStarted();
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        // The visible title is null while its accessibility label is still announced.
        toolbarControl.setTitleAndAnnounce(null,
                config.getContent("apply", "interstitial", "screenTitle").getAccessibilityLabel());
        toolbarControl.applyNavigationIcon((Drawable) null);

        final Toolbar toolbar = toolbarControl.getToolbar();
        toolbarControl.showCloseButton();

        // Posting defers the lookup until the toolbar has built its action menu, whose first child
        // is the close button; it gets a fixed id and routes clicks to onCloseClicked.
        toolbar.post(() -> {

            ViewGroup ab = ViewUtils.findActionMenuView(toolbar);

            if (null != ab) {
                ab.getChildAt(0).setId(R.id.menuItemClose);
                ab.getChildAt(0).setOnClickListener(ApplyPresenter.this::onCloseClicked);
            }
        });
    }

    @Override
    public void onDismiss3() {
        // Dismissing the screen leads to login, the same as the close button.
        navigateToLogin();
    }

    /** Handles the close button. */
    public final void onCloseClicked(View v) {
        navigateToLogin();
    }
}
