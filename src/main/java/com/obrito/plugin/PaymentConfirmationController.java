/*
 * Runs the payment confirmation screen. createView builds and themes the view, binds it to the
 * billing account and logs a screen-view event. The primary button logs a tap and returns to the
 * account screen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class PaymentConfirmationController implements ViewFactory2, CardBinder, ToolbarListener, FloatingCardView.OnButtonClickListener {

    public final PlugInCore coordinator;
    public final BillingAccount config;
    /**
     * Held weakly so the controller does not keep a discarded view alive; it stays empty until the
     * first createView.
     */
    public WeakReference<PaymentConfirmationView> viewRef = new WeakReference<>(null);

    public PaymentConfirmationController(PlugInCore iCore, BillingAccount billingAccount){
        coordinator = iCore;
        config = billingAccount;
    }

    @Override
    public boolean hasPendingWork() {
        return false;
    }

    @Override
    public void onSecondaryClick(View view) {
        //This is not implemented
    }

    @Override
    public void onPrimaryClick(View view) {
        PlugInCore cor = coordinator;

        cor.getPluginConfig().newEventWithLabels("payments", "payment confirmation","tap done").send();

        // Pops every screen off the stack and then shows the account screen with a new presenter,
        // so back navigation cannot return to this confirmation.
        OperationList restartCommand = new OperationList.OperationListBuilder()
                .addPopAllThenViewControl(NavigationTarget.ACCOUNT, new AccountPresenter(cor))
                .build();

        coordinator.getNavigator().navigate(restartCommand);
    }

    @Override
    public void onDismiss3() {
        //This is not implemented
    }

    @Override
    public PaymentConfirmationView createView(Context context) {
        // Any previous view is detached from this controller first, so its buttons no longer call
        // back here once a new view replaces it.
        PaymentConfirmationView viewRefGet = viewRef.get();
        if (viewRefGet != null) viewRefGet.setListener(null);

        PaymentConfirmationView paymentConfirmationView = instantiateView(context);
        viewRef = new WeakReference<>(paymentConfirmationView);
        paymentConfirmationView.setListener(this);
        paymentConfirmationView.applyTheme(coordinator.getNetworkClient());
        paymentConfirmationView.bindPayment(config);


        coordinator.getPluginConfig().newEvent()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("payment confirmation")
                .setPromoRef("2")
                .send();

        return paymentConfirmationView;
    }

    /**
     * Public and non-final, so a subclass can return a different view.
     */
    public PaymentConfirmationView instantiateView(Context context) {
        return new PaymentConfirmationView(context);
    }

    /**
     * Dismissal is allowed only when the navigator has a screen to go back to.
     */
    @Override
    public boolean canDismiss() {
        return coordinator.getNavigator().canGoBack();
    }

    @Override
    public void bindView(ToolbarController toolbarController) {
        toolbarController.setNavigationIcon((Drawable)null);
    }
}
