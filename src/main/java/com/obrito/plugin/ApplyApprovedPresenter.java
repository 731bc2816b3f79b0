/*
 * Shows the screen for an approved application and handles the user's actions on it. createView
 * builds an ApplyApprovalView, binds the offer, the continue button and an optional card banner,
 * and registers this presenter as the view's listener. Only a weak reference to the current view
 * is kept. When no earlier view is still reachable, the approval analytics event and the RBP data
 * are sent, so rebuilding a live view does not send them again. Each user action sends an
 * analytics event and then navigates, opens a URL, dials or starts registration, with the offer
 * and sourceTag carried along.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obrito.plugin.model.SypiBanner;

import java.lang.ref.WeakReference;

public class ApplyApprovedPresenter implements ViewFactory2, ToolbarListener, NavigationListener {

    public final PlugInCore plugin;
    public final ApplicationResult offer;
    public final RbpTracker approvalTracker;
    /**
     * Starts empty, so the first createView counts as a new screen and sends the approval
     * tracking.
     */
    public WeakReference<ApplyApprovalView> presentedView = new WeakReference<ApplyApprovalView>(null);
    /**
     * Stays empty unless setSourceTag is called, and it is read only when onRegisterExpedited
     * builds the next flow.
     */
    public String sourceTag = "";

    public ApplyApprovedPresenter(PlugInCore appContext, ApplicationResult offer) {
        // Builds its own RbpTracker from the plugin; the three-argument form takes a supplied
        // tracker instead.
        this(appContext, offer, new RbpTracker(appContext));
    }

    public ApplyApprovedPresenter(PlugInCore appContext, ApplicationResult offer, RbpTracker tracker) {
        this.plugin = appContext;
        this.offer = offer;
        this.approvalTracker = tracker;
    }

    @Override
    public ApplyApprovalView createView(Context context) {
        // newView is a separate public method, so a subclass can return a different
        // ApplyApprovalView.
        ApplyApprovalView view = newView(context);
        ApplyApprovalView old = presentedView.get();
        // An earlier view that is still reachable is detached, so it can no longer call back into
        // this presenter, and the tracking is skipped.
        if (old != null) {
            old.setListener(null);
        } else {
            // This also runs again if the earlier view has already been garbage collected, because
            // the weak reference then returns null.
            trackApprovalStatus();
            approvalTracker.postRbpData(offer);
        }
        this.presentedView = new WeakReference<>(view);
        view.setListener(this);
        view.bindApproval(plugin.getNetworkClient(), offer);
        // The continue button receives the prefill manager's continue flag and the combined
        // registration and expedite flag from isExpeditedRegistrationEnabled.
        view.bindContinueButton(plugin.getNetworkClient(), plugin.getPreFillManager().isContinueEnabled(), isExpeditedRegistrationEnabled());

        SypiBanner banner = plugin.getPreFillManager().getBanner();
        // With no banner, setCardImage is not called and the view keeps its own image.
        if (banner != null){
            view.setCardImage(banner.getImageUrl());
        }
        return view;
    }

    public ApplyApprovalView newView(Context context) {
        return new ApplyApprovalView(context);
    }

    @Override
    public void bindView(ToolbarController v) {
        // A null icon removes the toolbar navigation button from this screen.
        v.setNavigationIcon(null);
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    @Override
    public void onDismiss3() {
        // Dismissing behaves exactly like tapping continue: it sends the same event and navigates
        // the same way.
        onContinueClicked();
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    private void trackApprovalStatus() {
        String eventName;
        // Disclosure info takes precedence over offers, so an offer that carries both is reported
        // as the fpd event; when both are null the event is plain "apply approved".
        if (offer.getDisclosureInfo() != null) {
            // fpd approval
            eventName = "apply approved with temp pass and fpd";
        } else if (offer.getOffers() != null) {
            // temp pass approval
            eventName = "apply approved with temp pass";
        } else {
            eventName = "apply approved";
        }

        int amount = 0;
        // nextStep is divided by 100 using integer division, so "250000" gives 2500 and "199"
        // gives 1. A null or empty value leaves 0, and a non-numeric string throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(offer.getNextStep())) {
            amount = Integer.parseInt(offer.getNextStep()) / 100;
        }

        plugin.getPluginConfig().event(eventName)
                .setDecisionSource(ApplyController.getDecisionSource(offer))
                .setAmount(amount)
                .setVersion("4")
                .setApprovalStatus(ApplyController.isApprovedResult(offer))
                .send();
    }

    public void onCustomerSupportCall(String number) {
        // The dialer opens before the event is sent, and the event detail repeats the dialed
        // number.
        ViewAccessibility.dialPhone(number);
        String eventDetails = String.format("tap call %s", number);
        plugin.getPluginConfig().event("apply",
                "approved customer support phone number",
                eventDetails)
                .setDecisionSource(ApplyController.getDecisionSource(offer)).send();
    }

    public void navigateAfterApply() {
        // ApprovalViewModel results clear the whole screen flow. Other results go to the prefill
        // manager instead.
        if (offer instanceof ApprovalViewModel) {
            plugin.getScreenFlow().clear();
        } else {
            plugin.getPreFillManager().notifyDecision(offer);
        }
    }

    public void onContinueClicked() {
        String eventName;
        // Uses the same precedence as trackApprovalStatus, but the names lack the "apply " prefix
        // because "apply" is passed as a separate argument.
        if (offer.getDisclosureInfo() != null) {
            // fpd approval
            eventName = "approved with temp pass and fpd";
        } else if (offer.getOffers() != null) {
            // temp pass approval
            eventName = "approved with temp pass";
        } else {
            eventName = "approved";
        }

        // The action label follows the same continue flag that was bound to the button: "tap
        // continue" when enabled, "tap close" otherwise.
        String action = plugin.getPreFillManager().isContinueEnabled() ? "tap continue" : "tap close";
        plugin.getPluginConfig().event(
                "apply",
                eventName,
                action).send();
        // The event is sent before navigation, so it goes out even when the flow is cleared.
        navigateAfterApply();
    }

    public void onRegisterExpedited() {
        plugin.getPluginConfig().event(
                "apply",
                "register expedited",
                "tap").send();
        // The expedited flag is set on the intent router before the registration flow is built and
        // started.
        plugin.getIntentRouter().setExpedited(true);
        buildNextPresenter().startRegistration();
    }

    public CardRegistrationFlow buildNextPresenter() {
        // Each call creates a new flow that shares this presenter's plugin, offer and current
        // sourceTag.
        return new CardRegistrationFlow(plugin, offer, sourceTag);
    }

    /**
     * Checks for the registration and expedite registration flag
     * @return true if both are enabled, false if either one is disabled
     */
    public boolean isExpeditedRegistrationEnabled() {
        boolean showRegister = plugin.getNetworkClient().getFeatures().getFlag(
                "registration", false);
        boolean shouldExpedite = FeatureFlag.ExpediteRegistration.isEnabled(
                plugin.getNetworkClient());

        // Both flags must be true; a missing "registration" feature counts as false.
        return showRegister && shouldExpedite;

    }

    public void onViewAgreementClicked() {
        // The agreement URL is looked up from the offer's APR value; the event is sent before the
        // URL is opened.
        String url = plugin.getAssetUrl(offer.getApr());
        plugin.getPluginConfig().event("apply",
                "approved view agreement",
                "tap")
                .setDecisionSource(ApplyController.getDecisionSource(offer))
                .send();
        ViewAccessibility.openUrl(url);
    }

    public void onRiskBasedPricingClicked() {
        // The notice opens as a SharePdfItem built from the offer's application data; navigation
        // happens before the event is sent.
        SharePdfItem navigateTarget = new SharePdfItem(
                plugin,
                "Risk-Based Pricing",
                offer.getApplicationData(),
                true);
        plugin.getNavigator().navigate(NavigationTarget.APPLY, navigateTarget);
        plugin.getPluginConfig().event("apply",
                "approved important rbp notice",
                "tap")
                .setDecisionSource(ApplyController.getDecisionSource(offer))
                .send();
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }
}
