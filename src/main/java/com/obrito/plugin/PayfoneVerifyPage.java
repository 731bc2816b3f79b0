/*
 * Drives the phone-verification confirm page in the apply flow. setData copies the form data and
 * stores it as member data, the view shows it, and the user then either continues to a details
 * presenter with opt-out off or goes back to edit on the apply profile page with opt-out on. Both
 * paths mark the data as verified and store it before navigating, so setData must come before
 * those actions. Close and dismiss clear the controller's apply state.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class PayfoneVerifyPage implements ViewFactory2, Dismissible, CardBinder {
    public final PlugInCore app;
    public final MetricsTracker analytics;
    public final ApplyController profile;

    public ApplyFormData verifyData;
    public WeakReference viewRef = new WeakReference<>(null);
    /**
     * Starts empty; the one-argument constructor then replaces the empty value with "payfone".
     */
    public String flowName = "";

    public PayfoneVerifyPage(PlugInCore app) {
        this.app = app;
        analytics = app.getPluginConfig();
        profile = app.getPreFillManager();
        // Always true at this point because the field initializer just set "", so the default name
        // is always applied.
        if (TextUtils.isEmpty(flowName)) {
            flowName = "payfone";
        }
    }

    /**
     * The given name is assigned after the default, so it always wins, even when empty or null.
     */
    public PayfoneVerifyPage(PlugInCore app, String flowName) {
        this(app);
        this.flowName = flowName;
    }

    public PayfoneDetailsPresenter createFlow() {
        return new PayfoneDetailsPresenter(app, flowName);
    }

    public PayfoneVerifyView instantiateView(Context context) {
        return new PayfoneVerifyView(context);
    }

    @Override
    public PayfoneVerifyView createView(Context context) {
        PayfoneVerifyView view = instantiateView(context);

        // Unhooks the previous view so it cannot drive this page after a rebuild.
        PayfoneVerifyView lastView = (PayfoneVerifyView) viewRef.get();
        if (lastView != null) {
            lastView.setPresenter(null);
        }

        viewRef = new WeakReference<>(view);
        view.setPresenter(this);
        view.setNetworkClient(app.getNetworkClient());
        // verifyData stays null until setData is called.
        view.setData(verifyData);

        analytics.newScreenView("apply payfone eligibility verify")
                .setDimensions12(flowName)
                .setPromoRef("2")
                .setApplyPrefilled(app.getPreFillData() != null)
                .send();

        return view;
    }

    @Override
    public void dismiss() {
        profile.clearState();
    }

    /**
     * Sets verified with opt-out off, hands the data to a new details presenter, stores it as
     * member data and then adds that presenter to the apply stack.
     */
    public void onContinue() {
        verifyData.payfoneFlag = true;
        verifyData.optOutFlag = false;

        PayfoneDetailsPresenter details = createFlow();
        details.updateDetails(verifyData);
        profile.setMemberData(verifyData);
        app.getNavigator().addToViewControl(NavigationTarget.APPLY, details);
        analytics.newEventWithLabels("apply", "payfone verify", "tap continue").send();
    }

    /**
     * Sets verified with opt-out on and clears the second first name before opening the profile
     * page, whose data lookup reads stored member data first.
     */
    public void onEdit() {
        verifyData.payfoneFlag = true;
        verifyData.optOutFlag = true;
        verifyData.setFirstName2("");
        profile.setMemberData(verifyData);
        app.getNavigator().addToViewControl(NavigationTarget.APPLY, new ApplyProfilePage(app));
        analytics.newEventWithLabels("apply", "payfone verify", "tap edit").send();
    }

    public void showDisclaimer() {
        Resources resources = PlugInCore.getActivityReference().getResources();
        DisclaimerBottomSheet disclaimer =
                DisclaimerBottomSheet.newInstance(resources.getString(R.string.sypi_mobile_phone_disclaimer));
        app.getDataCleaner().show(disclaimer, "Disclaimer");
        trackPhoneDisclosure();
    }

    public void trackPhoneDisclosure() {
        analytics.newEventWithLabels("apply", "payfone verify", "tap phone disclosure").send();
    }

    /**
     * Stores a new ApplyFormData built from data and records that same object as member data, so
     * later edits here reach the controller.
     */
    public void setData(ApplyFormData data) {
        verifyData = new ApplyFormData(data);
        profile.setMemberData(verifyData);
    }

    @Override
    public void bindView(ToolbarController toolbarController) {
        Analytics analytics = Analytics.getInstance();
        if (Analytics.AnalyticsAppType.HOST_APP == analytics.getAppType()) {
            toolbarController.setBackIcon();
        }

        // Close records the close, clears apply state and finishes the whole flow, regardless of
        // app type.
        toolbarController.addMenuItem("Close", R.drawable.sypi_apply_icon_close, item -> {
            ApplyController controller = app.getPreFillManager();
            controller.trackCloseNavigation("payfone");
            controller.clearState();

            app.getNavigator().finishFlow();
            return true;
        });
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
