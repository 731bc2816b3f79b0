/*
 * Shows the payment failure screen with an InternalServerErrorView2 and handles its callbacks.
 * createView detaches the listener from any earlier view, themes the new view and logs a screen
 * view that carries tag as dimension 7. The primary button and the dismiss callback both pop
 * navigation back to the account screen. A dial request logs the number and hands it to
 * ViewAccessibility.dialPhone.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class PaymentFailurePresenter2 implements ViewFactory2, InternalServerErrorView2.CallListener, CardBinder, ToolbarListener {
    public final PlugInCore app;
    public final String tag;
    public WeakReference<InternalServerErrorView2> viewRef = new WeakReference<>(null);

    public PaymentFailurePresenter2(final PlugInCore app, final String tag) {
        this.app = app;
        this.tag = tag;
    }

    @Override
    public InternalServerErrorView2 createView(Context context) {
        final InternalServerErrorView2 previousView = viewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }

        final InternalServerErrorView2 view = newView(context);
        viewRef = new WeakReference<>(view);

        view.setListener(this);
        view.applyTheme(app.getNetworkClient());

        app.getPluginConfig()
                .newScreenView("payment process failure")
                .setDimension7(tag)
                .send();

        return view;
    }

    /**
     * Overridable factory; createView uses whatever view this returns.
     */
    public InternalServerErrorView2 newView(Context context) {
        return new InternalServerErrorView2(context);
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        // Clears the toolbar navigation icon, so the screen shows no back arrow.
        toolbar.setNavigationIcon((Drawable) null);
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    public final void goToAccount() {
        // Pops to the root and lands on the account target; both onDismiss3 and onPrimaryClick use
        // this.
        app.getRouter().navigate(new OperationList.OperationListBuilder()
                .addPopToRoot(NavigationTarget.ACCOUNT)
                .build());
    }

    @Override
    public void onDial(final String phone) {
        // Example: phone "555" gives the label "tap call 555".
        final String label = String.format("tap call %s", phone);

        app.getPluginConfig()
                .newEvent("payments", "payment process failure customer service", label)
                .send();

        ViewAccessibility.dialPhone(phone);
    }

    @Override
    public void onSecondaryClick(View v) {
        // no-op
    }

    @Override
    public void onDismiss3() {
        goToAccount();
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void onPrimaryClick(View v) {
        app.getPluginConfig()
                .newEvent("autopay",
                        "payment process failure",
                        "tap done")
                .send();

        goToAccount();
    }
}
