/*
 * Drives the apply profile form page: it builds the form view, fills it with applyData and routes
 * the form's clicks to analytics, links or navigation. applyData is resolved once and then cached,
 * taken first from member data held by the prefill manager, then from app prefill data, then
 * empty. Continue reads the edited data back from the live view and stores it as member data
 * before opening the apply screen. A NEW_APPLY_DATA event resets the cache and refills any live
 * form, and dismiss clears the stored member data.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ApplyProfilePage
        implements ViewFactory2, EventListener, Dismissible, CardBinder {
    public final PlugInCore app;
    public final ConfigManager2 profileFlow;
    public final MetricsTracker analytics;
    public final ApplyController profile;

    /**
     * Set through setPrefilled; when true, applyPrefillFlags marks every resolved data object as
     * prefilled.
     */
    public boolean prefilled;
    /**
     * Weak so this page never keeps a discarded view alive; get() may return null once the view is
     * collected.
     */
    public WeakReference viewRef = new WeakReference<>(null);
    public ApplyFormData applyData = null;

    public ApplyProfilePage(PlugInCore app) {
        this.app = app;
        profileFlow = app.getNetworkClient();
        analytics = app.getPluginConfig();
        profile  = app.getPreFillManager();
    }

    public ProfileFormView2 instantiateView(Context context) {
        return new ProfileFormView2(context);
    }

    /**
     * Tries sources in order: stored member data, then app prefill data (which also gets
     * consentFlag), then a blank ApplyFormData. With membership enabled the first two sources
     * clear the second first name. Every path applies the prefill flags.
     */
    private ApplyFormData resolveData() {
        ApplyFormData data = app.getPreFillManager().getMemberData();
        if (data != null) {
            if (profile.isApplyFormMembershipEnabled()) {
                data.setFirstName2("");
            }
            applyPrefillFlags(data);
            return data;
        }

        ApplyPreFillData d = app.getPreFillData();
        if (d != null) {
            data = new ApplyFormData(d);
            data.consentFlag = true;

            if (profile.isApplyFormMembershipEnabled()) {
                data.setFirstName2("");
            }

            applyPrefillFlags(data);
            return data;
        }

        data = new ApplyFormData();
        applyPrefillFlags(data);
        return data;
    }

    @Override
    public ProfileFormView2 createView(Context context) {
        ProfileFormView2 view = instantiateView(context);

        // Detaches the previous form so a stale view can no longer call back into this page.
        ProfileFormView2 lastView = (ProfileFormView2) viewRef.get();
        if (lastView != null) {
            lastView.setFormListener(null);
        }

        viewRef = new WeakReference<>(view);

        // Resolves only when nothing is cached, so a rebuilt view shows the data from before,
        // including edits saved by onContinue.
        if (applyData == null) {
            applyData = resolveData();
        }

        view.setFormListener(this);
        view.bindData(app.getNetworkClient(), profile.hasOfferPreFill());
        view.bindMemberNumber(app.getNetworkClient(), profile.isApplyFormMembershipEnabled());
        view.populate(applyData);

        // The prefilled dimension comes from the member flag on the resolved data, not from the
        // prefilled field.
        analytics.newScreenView("apply profile")
                .setDimensions12(applyData.getFlowType())
                .setPromoRef("1")
                .setApplyPrefilled(ApplyController.isMemberFlagSet(applyData))
                .send();

        return view;
    }

    @Override
    public void dismiss() {
        // Clears the stored member data first, then reports back navigation with the page's own
        // copy of applyData.
        app.getPreFillManager().setMemberData(null);
        app.getPreFillManager().trackBackNavigation(applyData);
    }

    public void onTermsClick() {
        String url = profileFlow.getBusinessRules().getConstant("termsAndConditions");
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("apply")
                .setEventAction("profile")
                .setEventLabel("tap online usage agreement")
                .send();
        ViewAccessibility.openUrl(url);
    }

    public void onPrivacyClick() {
        String url = profileFlow.getBusinessRules().getConstant("applyPrivacy");
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("apply")
                .setEventAction("profile")
                .setEventLabel("tap privacy policy")
                .send();
        ViewAccessibility.openUrl(url);
    }

    public void onCreditTermsClick() {
        String termsUrl = profile.getApplyTerms();
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("apply")
                .setEventAction("profile")
                .setEventLabel("tap credit terms & conditions")
                .send();
        ViewAccessibility.openUrl(termsUrl);
    }

    /**
     * Needs the form view still alive: the data is rebuilt from the view's current input, cached
     * here and stored as member data before the apply screen opens.
     */
    public void onContinue() {
        ProfileFormView2 view = (ProfileFormView2) viewRef.get();
        applyData = view.buildPreFillData();
        app.getPreFillManager().setMemberData(applyData);
        app.getPreFillManager().openApplyScreen();
        analytics.newEventWithLabels("apply", "profile continue", "tap")
                .setDimensions12(applyData.getFlowType())
                .send();
    }

    public void onMobilePhoneChanged(Boolean newState) {
        // Maps true to "enable" and false to "disabled", giving labels like "tap enable".
        String enable = newState ? "enable" : "disabled";
        analytics.newEventWithLabels("apply", "this is a mobile phone", "tap " + enable)
                .send();
    }

    public void onHearingChanged(Boolean newState) {
        String enable = newState ? "enable" : "disabled";
        analytics.newEventWithLabels("apply", "deaf or hard of hearing", "tap " + enable)
                .send();
    }

    @Override
    public void onEvent2(EventType2 op) {
        switch (op) {
            // Clears applyData and refills it only when a form is live: from prefill data if it
            // exists, else resolved as createView would. The prefill data path sets neither
            // consentFlag nor the prefill flags. If nothing is refilled, the next createView
            // resolves the data again.
            case NEW_APPLY_DATA:
                applyData = null;
                ProfileFormView2 view = (ProfileFormView2) viewRef.get();
                if (view != null) {
                    ApplyPreFillData pd = app.getPreFillData();
                    if (pd != null) {
                        applyData = new ApplyFormData(pd);
                        view.populate(applyData);
                    } else {
                        applyData = resolveData();
                        view.populate(applyData);
                    }
                }
                break;
        }
    }

    @Override
    public void bindView(ToolbarController toolbarController) {
        // This local shadows the analytics field; it is the shared Analytics instance used to pick
        // the navigation style.
        Analytics analytics = Analytics.getInstance();
        // Only host app types change the navigation icon: a back icon when tracking is enabled,
        // otherwise no icon.
        if (Analytics.AnalyticsAppType.HOST_APP == analytics.getAppType()) {
            if (Analytics.getInstance().isTrackingEnabled()) {
                toolbarController.setBackIcon();
            } else {
                toolbarController.applyNavigationIcon(null);
            }
        }

        // Close has three outcomes: pop to root in a host app, pop the apply target to root
        // otherwise, or clear state and finish the flow when tracking is off. Each then records
        // the close with the current flow type.
        toolbarController.addMenuItem("Close", R.drawable.sypi_apply_icon_close, item -> {
            if (Analytics.getInstance().isTrackingEnabled()) {
                if (Analytics.AnalyticsAppType.HOST_APP == analytics.getAppType()) {
                    app.getNavigator().popToRoot();
                } else {
                    app.getNavigator().navigate(
                            new OperationList.OperationListBuilder().addPopToRoot(NavigationTarget.APPLY)
                                    .build()
                    );
                }
            } else {
                profile.clearState();

                app.getNavigator().finishFlow();
            }

            profile.trackCloseNavigation(applyData.getFlowType());
            return true;
        });
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    public void setPrefilled(boolean prefilled) {
        this.prefilled = prefilled;
    }

    /**
     * Sets payfoneFlag and optOutFlag together; when prefilled is false the data is left as is.
     */
    public final void applyPrefillFlags(ApplyFormData data) {
        if (prefilled) {
            data.payfoneFlag = true;
            data.optOutFlag = true;
        }
    }
}
