/*
 * Drives an eligibility screen in the apply flow. It creates and binds the view, sends an
 * analytics event for each tap, and opens external pages for the legal links. On continue it shows
 * a loading indicator and, on a background task, requests user data for the input, compares the
 * returned names with any host prefill data, and moves to a verify page or a profile page. A null
 * request, an empty lookup result or any thrown error ends in showInvalidInputError. The toolbar
 * disables back and adds a close item.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

public class PayfoneEligibilityController implements ViewFactory2, ToolbarListener {

    public final PlugInCore host;

    public final WalletEligibilityManager dataManager;
    public final ConfigManager2 strings;
    public final MetricsTracker analytics;

    public final String sourceName;

    /**
     * Set together with sourceName, and depends only on whether the constructor received prefill
     * data.
     */
    public final boolean prefilled;

    /**
     * Held weakly so the controller does not keep a discarded view alive. createView reads it to
     * detach the previous view's listener.
     */
    public WeakReference<PayfoneEligibilityView> currentView = new WeakReference<>(null);

    public PayfoneEligibilityController(PlugInCore host) {
        this(host, null);
    }

    public PayfoneEligibilityController(PlugInCore host, ApplyPreFillData prefill) {
        this.host = host;
        this.analytics = host.getPluginConfig();
        this.dataManager = host.getLayoutManager();
        this.strings = host.getNetworkClient();

        // Only whether prefill is null matters here. Its contents are not read, and
        // matchPrefillData uses host.getPreFillData() instead.
        if (prefill == null) {
            this.sourceName = "payfone";
            this.prefilled = false;
        } else {
            this.sourceName = "quickscreen";
            this.prefilled = true;
        }
    }

    @Override
    public PayfoneEligibilityView createView(Context context) {
        final PayfoneEligibilityView eligibilityScreen = newView(context);

        final PayfoneEligibilityView oldView = currentView.get();
        // Detaching the old view stops it from calling back into this controller once a new view
        // takes over.
        if (oldView != null) {
            oldView.setListener((PayfoneEligibilityController) null);
        }

        eligibilityScreen.setListener(this);
        eligibilityScreen.bind(strings);

        currentView = new WeakReference<>(eligibilityScreen);

        // The prefilled dimension comes from the host's current prefill data, not from the
        // prefilled field.
        analytics.newScreenView("apply payfone eligibility")
                .setDimensions12(sourceName)
                .setPromoRef("1")
                .setApplyPrefilled(host.getPreFillData() != null)
                .send();

        return eligibilityScreen;
    }

    public PayfoneEligibilityView newView(Context context) {
        return new PayfoneEligibilityView(context);
    }

    public void openPrivacyPolicy() {
        String url = strings.getBusinessRules().getConstant("applyPrivacy");
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("apply")
                .setEventAction("payfone eligibility")
                .setEventLabel("tap privacy policy")
                .send();
        ViewAccessibility.openUrl(url);
    }

    public void openCreditTerms() {
        ApplyController appCont = host.getApplyController();
        String url = appCont.getApplyTerms();
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("apply")
                .setEventAction("payfone eligibility")
                .setEventLabel("tap credit terms & conditions")
                .send();
        ViewAccessibility.openUrl(url);
    }

    public void openOnlineAgreement() {
        analytics.newEventWithLabels("apply", "payfone eligibility", "tap online usage agreement").send();
        ViewAccessibility.openUrl(strings.getBusinessRules().getConstant("internetPrivacyPolicy"));
    }

    public void onContinue(String input) {
        // Null or empty input is ignored: no loading indicator, request or analytics event.
        if (! TextUtils.isEmpty(input)) {
            host.getNavigationManager().showLoading("");
            // The lookup runs a blocking request, so it is posted to a background task. Each
            // branch of matchPrefillData hides the loading indicator shown just above.
            host.postBackground(() -> matchPrefillData(input));
            analytics.newEventWithLabels("apply", "payfone eligibility", "tap continue").send();
        }
    }

    public final void navigateToPrefilled(ApplyFormData formData) {
        PayfoneVerifyPage verify = new PayfoneVerifyPage(host, sourceName);
        verify.setData(formData);
        // The verify page replaces the current screen in the apply section, and loading is hidden
        // only after that.
        host.getNavigationManager().replaceInSection(NavigationTarget.APPLY, verify);
        host.getNavigationManager().hideLoading();
    }

    public void fillManually() {
        dataManager.optOut();

        ApplyProfilePage appPresenter = new ApplyProfilePage(host);
        appPresenter.setPrefilled(true);
        // In host-app mode the page is pushed onto the current stack; otherwise it is pushed into
        // the apply section. showInvalidInputError makes the same choice.
        if (Analytics.AnalyticsAppType.HOST_APP == Analytics.getInstance().getAppType()) {
            host.getNavigationManager().pushView(appPresenter);
        } else {
            host.getNavigationManager().pushToSection(NavigationTarget.APPLY, appPresenter);
        }

        analytics.newEventWithLabels("apply", "payfone eligibility", "tap fill manually").send();
    }

    /**
     * Runs on the background task. A null request goes straight to the error path without any
     * network call.
     */
    private void matchPrefillData(String input) {
        dataManager.checkEligibility();
        ApiRequestTask eligibility = dataManager.buildLastFourSsnRequest(input);

        if (eligibility == null) {
            showInvalidInputError();
            return;
        }

        try {
            JsonObject userInfo = eligibility.executeRequest();
            ApplyFormData formData = dataManager.parseUserInfo(userInfo);
            ApplyPreFillData prefill = host.getPreFillData();

            // Three outcomes: with prefill and found data, the names are checked; found data
            // without prefill goes directly to the verify page; no data counts as invalid input.
            if (formData != null && prefill != null) {
                // The looked-up data is merged into the prefill only when the names agree
                final String firstName = formData.getFirstName().trim();
                final String lastName = formData.getLastName().trim();
                final String originFirst = prefill.getFirstName().trim();
                final String originLast = prefill.getLastName().trim();
                // Names are trimmed and compared ignoring case, so " ann " matches "Ann". A null
                // name on either side throws and lands in the catch below.
                if (firstName.equalsIgnoreCase(originFirst) && lastName.equalsIgnoreCase(originLast)) {
                    final ApplyFormData finalFormData = new ApplyFormData(prefill);
                    finalFormData.mergeFrom(formData);

                    // These two flags are set only on merged data. The no-prefill branch passes
                    // formData on unchanged.
                    finalFormData.setIsMobilePhone(true);
                    finalFormData.consentFlag = true;

                    analytics.newEvent()
                            .setHitType(TrackingEvent.HitType.Event)
                            .setEventCategory("apply")
                            .setEventAction("payfone sdp data matching")
                            .setApplyPrefilled(true)
                            .setEventLabel("match")
                            .send();

                    navigateToPrefilled(finalFormData);
                } else {
                    analytics.newEvent()
                            .setHitType(TrackingEvent.HitType.Event)
                            .setEventCategory("apply")
                            .setEventAction("payfone sdp data matching")
                            .setApplyPrefilled(false)
                            .setEventLabel("no match")
                            .send();
                    // On a name mismatch the looked-up data is dropped, and a new ApplyProfilePage
                    // with no form data set replaces the screen.
                    host.getNavigationManager().replaceInSection(NavigationTarget.APPLY, new ApplyProfilePage(host));
                    host.getNavigationManager().hideLoading();
                }
            } else if (formData != null){
                navigateToPrefilled(formData);
            } else {
                showInvalidInputError();
            }

        } catch (Throwable t) {
            // Any Throwable is logged and then treated as invalid input, so the loading indicator
            // is still hidden.
            SypiLog.logStackTrace(t);
            showInvalidInputError();
        }
    }

    private void showInvalidInputError() {
        // The no-match event is sent here only when prefill data exists, matching the event in the
        // mismatch branch.
        if (host.getPreFillData() != null) {
            analytics.newEvent()
                    .setHitType(TrackingEvent.HitType.Event)
                    .setEventCategory("apply")
                    .setEventAction("payfone sdp data matching")
                    .setApplyPrefilled(true)
                    .setEventLabel("no match")
                    .send();
        }

        host.getNavigationManager().hideLoading();

        final String headerText = strings.getContent("apply", "payfone", "eligibility", "invalidInputError").getText();

        final ApplyProfilePage pageView = new ApplyProfilePage(host);
        if (Analytics.AnalyticsAppType.HOST_APP == Analytics.getInstance().getAppType()) {
            host.getNavigationManager().pushView(pageView);
        } else {
            host.getNavigationManager().pushToSection(NavigationTarget.APPLY, pageView);
        }
        // The message is shown after the profile page is pushed, and its text comes from content
        // rather than a fixed string.
        host.getNavigationManager().showMessage(1, headerText);
    }

    @Override
    public boolean isBackEnabled() {
        // Back is disabled on this screen; bindView also clears the navigation icon in host-app
        // mode.
        return false;
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        if(Analytics.AnalyticsAppType.HOST_APP == Analytics.getInstance().getAppType()) {
            toolbar.applyNavigationIcon((Drawable) null);
        }
        toolbar.addMenuItem("Close", R.drawable.sypi_apply_icon_close, this::onCloseSelected);
    }

    /**
     * Records the close with sourceName, clears the apply state, then closes navigation. Returning
     * true reports the menu click as handled.
     */
    private boolean onCloseSelected(MenuItem item) {
        final ApplyController controller = host.getApplyController();
        controller.trackCloseNavigation(sourceName);
        controller.clearState();
        host.getNavigationManager().close();
        return true;
    }
}
