/*
 * Drives the autopay cancellation screen. createView builds and themes the card view, makes this
 * presenter its button listener and records a screen view. The primary button records a tap and
 * runs confirmCancel on the background executor, which sends the request to turn autopay off. On a
 * "200" result code it refreshes the wallet store and pushes the confirmation card; any other code
 * pushes a failure screen. The secondary button records a decline and pops navigation back to the
 * autopay redirect entry on the account target.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;

public class CancelAutoPayPresenter implements ViewFactory2, CardBinder, FloatingCardView.OnButtonClickListener {
    public final PlugInCore flow;
    public final AutoPay autoPay;

    /**
     * Held weakly so the presenter does not keep a discarded view alive; it starts empty, so the
     * first createView has nothing to detach.
     */
    public WeakReference<AutoPayCancelView> viewRef = new WeakReference<>(null);

    public CancelAutoPayPresenter(PlugInCore flow, AutoPay autoPay) {
        this.flow = flow;
        this.autoPay = autoPay;
    }

    @Override
    public AutoPayCancelView createView(Context context) {
        // Detaches this presenter from the view built last time, so clicks on a stale view no
        // longer reach it.
        FloatingCardView previousView = viewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }

        AutoPayCancelView view = instantiateView(context);
        viewRef = new WeakReference<>(view);
        view.applyTheme(flow.getNetworkClient());
        view.applyAutoPay(autoPay);
        view.setListener(this);

        flow.getPluginConfig()
                .newScreenView("autopay cancellation")
                .send();
        return view;
    }

    /**
     * createView obtains its view only through this method, so overriding it changes which view is
     * built.
     */
    public AutoPayCancelView instantiateView(Context context) {
        return new AutoPayCancelView(context);
    }

    public AutoPayCard buildConfirmationView() {
        // The card reuses the cancelConfirmation subtitle both as the bound subtitle and as the
        // message text, and shows its content expanded.
        return new AutoPayCard(flow, autoPay, "successfully cancelled autopay") {
            @Override
            public AutoPayCompleteView buildView(Context context, ConfigManager2 config) {
                AutoPayCompleteView completeView = new AutoPayCompleteView(context);
                ContentItem accountSubtitle = config.getContent(
                        "autopay", "cancelConfirmation", "subtitle");
                completeView.bindContent(
                        config,
                        config.getContent("autopay", "cancelConfirmation", "title"),
                        accountSubtitle,
                        config.getContent("autopay", "cancelConfirmation", "submitButton")
                );
                completeView.getContentView().setCollapsed(false);
                completeView.setMessageText(accountSubtitle);
                return completeView;
            }
        };
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        toolbar.setTitle(flow.getNetworkClient().getContent("autopay", "cancel", "screenTitle").getValue());
    }

    public void confirmCancel() {
        // Runs off the main thread because onPrimaryClick hands it to the background executor. The
        // loading indicator is hidden before the result is checked, so it is gone on both
        // branches.
        SyfRequest2 request = PaymentRequests.setAutoPay(flow, false, null);
        flow.getNavigator().showLoading();
        WalletApiResult result = WalletApiResult.fromRequest(request);
        flow.getNavigator().hideLoading();

        // Only the exact string "200" counts as success; any other code, null included, takes the
        // failure branch.
        if ("200".equals(result.getCode())) {
            flow.getWalletStore().refresh();
            flow.getNavigator().push(buildConfirmationView());
        } else {
            flow.getNavigator().push(
                    new PaymentFailurePresenter2(
                            flow,
                            flow.getNetworkClient().getContent(
                                    "payment", "internalServerError", "message").getValue()));
        }
    }

    @Override
    public void onPrimaryClick(View v) {
        flow.getPluginConfig()
                .newEventWithLabels("autopay", "confirm cancel autopay", "tap")
                .send();
        // Records the tap first, then queues the request so the click handler returns at once.
        BackgroundExecutor.execute(this::confirmCancel);
    }

    @Override
    public void onSecondaryClick(View v) {
        flow.getPluginConfig()
                .newEventWithLabels("autopay", "decline cancel autopay", "tap")
                .send();

        // Pops to the entry tagged with the redirect controller's simple class name on the ACCOUNT
        // target.
        flow.getNavigator().push(
                new OperationList.OperationListBuilder()
                        .addPopToTag(NavigationTarget.ACCOUNT, AutoPayRedirectController.class.getSimpleName())
                        .build());
    }
}
