/*
 * Drives a details screen in an apply flow and handles its continue, back and close actions. The
 * presenter keeps the latest form data and an email-missing flag, which updateDetails sets and
 * createView pushes into a new view, so data set before createView appears on that view. The view
 * is held weakly, and the previous view's listener is cleared when a new one is made. Continue and
 * dismiss both send the same tap-back analytics event.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

public class PayfoneDetailsPresenter implements ViewFactory2, ToolbarListener, Dismissible {

    public final PlugInCore host;
    public WeakReference<PayfoneDetailsView> viewRef = new WeakReference<>(null);
    public ApplyFormData details;
    public boolean emailMissing;
    public String source = "";


    /**
     * this(appContext) runs first and sets source to "payfone", because source is still "" at that
     * point. The given value then replaces it, even when it is null or empty.
     */
    public PayfoneDetailsPresenter(PlugInCore appContext, String source) {
        this(appContext);
        this.source = source;
    }

    public PayfoneDetailsPresenter(PlugInCore appContext) {
        host = appContext;
        if( TextUtils.isEmpty(source))  {
            this.source = "payfone";
        }
    }

    public PayfoneDetailsView newView( Context context ) {
        return new PayfoneDetailsView(context);
    }


    /**
     * Detaching the old view's listener stops a view that is still alive from calling into this
     * presenter. The screen-view event records whether pre-fill data exists.
     */
    @Override
    public PayfoneDetailsView createView(Context context) {
        final PayfoneDetailsView view = newView(context);
        PayfoneDetailsView oldView = viewRef.get();
        if(null != oldView) oldView.setListener(null);

        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.bind(host.getNetworkClient());
        view.setShowEmail(emailMissing);
        view.setData(details);

        host.getPluginConfig()
                .newScreenView("apply payfone additional details")
                .setDimensions12(source)
                .setPaymentId("3")
                .setApplyPrefilled(null != this.host.getPreFillData()).send();
        return view;
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        // The toolbar's navigation button runs the continue action, which tracks a back tap and
        // then navigates back.
        toolbar.setNavigationClickListener(v -> onContinueClicked(v));
        toolbar.addMenuItem("Close", R.drawable.sypi_apply_icon_close, this::onCloseClicked);
    }

    @Override
    public void dismiss() {
        trackBack();
    }

    private void onContinueClicked(View view) {
        trackBack();
        host.getScreenNavigator().navigateBack();
    }

    /**
     * Tracks the close and clears the pre-fill state before leaving. A host-app session goes home,
     * and any other app type pops back to the apply root. Returning true consumes the menu click.
     */
    private boolean onCloseClicked(MenuItem item) {
        final ApplyController control = host.getPreFillManager();
        control.trackCloseNavigation("payfone");
        control.clearState();
        if (Analytics.AnalyticsAppType.HOST_APP == Analytics.getInstance().getAppType()) {
            host.getScreenNavigator().navigateHome();
        } else {
            host.getScreenNavigator().navigate(new OperationList.OperationListBuilder().addPopToRoot(NavigationTarget.APPLY).build());
        }
        return true;
    }


    /**
     * The stored details are a new ApplyFormData built from data. The email counts as missing when
     * it is null or empty, and createView reads that flag.
     */
    public void updateDetails(ApplyFormData data) {
        details = new ApplyFormData(data);
        host.getPreFillManager().setMemberData(details);
        emailMissing = TextUtils.isEmpty(details.getEmailAddress());
    }

    /**
     * Unlike updateDetails, this stores the given object itself and does not recompute
     * emailMissing before opening the apply screen.
     */
    public void showDetails(final ApplyFormData data) {
        details = data;
        host.getPreFillManager().setMemberData(details);
        host.getPreFillManager().openApplyScreen();
        host.getPluginConfig().newEventWithLabels("apply", "payfone eligibility additional details", "tap continue").send();
    }


    @Override
    public boolean hasToolbar() {
        return true;
    }

    private void trackBack() {
        host.getPluginConfig().newEventWithLabels("apply", "apply navigation", "tap back")
                .setDimension1("payfone")
                .setDimension2("payfone").send();
    }
}
