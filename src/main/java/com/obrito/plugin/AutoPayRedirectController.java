/*
 * Shows the autopay details card and routes its two buttons. Modify opens an in-app edit page when
 * the wallet store allows it, and otherwise an alert that can open the full website. Cancel opens
 * a cancel page. The controller holds the current AutoPay and a weak reference to the card, so a
 * rebind after a wallet reload reaches the card only while it exists. Choosing OK on the alert
 * sets redirectPending, and the next createView resets the screen flow and refreshes the OTP view
 * before it builds a fresh card.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;

public class AutoPayRedirectController implements ViewFactory2, CardBinder, FloatingCardView.OnButtonClickListener, ViewFactory2.ScreenListener, EventListener {

    public final PlugInCore app;
    public final String alertKey = "autopay modify eservice redirect alert";
    /**
     * Weak, so a discarded card is not kept alive by the controller. It starts empty, so
     * bindAutoPay does nothing until createView runs.
     */
    public WeakReference<AutoPayCard2> viewRef = new WeakReference<>(null);
    public AutoPay autoPay;
    /**
     * True only between an accepted redirect with a non-empty URL and the next resetRedirect call.
     */
    public boolean redirectPending = false;

    public AutoPayRedirectController(PlugInCore appContext) {
        this.app = appContext;
        this.autoPay = appContext.getWalletStore().getAutoPay();
    }

    @Override
    public AutoPayCard2 createView(Context context) {
        // Runs before the new card is built, so a user coming back from the website gets a reset
        // screen flow and a refreshed OTP view first.
        resetRedirect();
        AutoPayCard2 oldView = viewRef.get();
        if (oldView != null) {
            // Detaching the old card stops its buttons from calling into this controller once a
            // new card replaces it.
            oldView.setListener(null);
        }
        app.dispatchEvent(this);
        AutoPayCard2 screen = new AutoPayCard2(context);
        viewRef = new WeakReference<>(screen);
        screen.applyTheme(app.getNetworkClient());
        // bindAutoPay reads viewRef, so it must come after the assignment above.
        bindAutoPay();
        screen.setListener(this);
        app.getPluginConfig().trackEvent("autopay details").send();
        return screen;
    }

    public void bindAutoPay() {
        AutoPayCard2 view = viewRef.get();
        if (view != null) {
            view.bindAutoPay(autoPay);
        }
    }

    @Override
    public String getScreenName() {
        return AutoPayRedirectController.class.getSimpleName();
    }

    public final void resetRedirect() {
        if (!redirectPending) {
            return;
        }
        // The flag is cleared first, so the reset and refresh happen once per accepted redirect.
        redirectPending = false;
        app.getScreenFlow().reset();
        LoginController.refreshOtpView(app);
    }

    public void showRedirectDialog() {
        EventBus.DialogProvider factory = createDialogFactory();
        MessageDialogs.showDialog(factory);
        app.getPluginConfig().trackEvent(alertKey).send();
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        Toolbar toolbar = toolbarControl.getToolbar();
        toolbar.setNavigationIcon(R.drawable.sypi_back);
        ConfigManager2 contentManager = app.getNetworkClient();
        contentManager.getContent("autopay", "summary","screenTitle").bindToolbar(toolbar);
    }

    @Override
    public void onSecondaryClick(View view) {
        app.getPluginConfig().trackEvent("autopay", "cancel autopay", "tap").send();
        // The cancel page gets a new AutoPay built from the held one, not the held instance
        // itself.
        AutoPay autoPayCopy = new AutoPay(autoPay);
        app.getNavigator().push(new CancelAutoPayPresenter(app,autoPayCopy));
    }

    public EventBus.DialogProvider createDialogFactory() {
        ConfigManager2 contentManager = app.getNetworkClient();
        final String title = contentManager.getContent("autopay", "summary", "redirectMessage").getValue();
        String positive= contentManager.getContent("autopay", "summary", "redirectOkButton").getValue();
        String negative = contentManager.getContent("autopay", "summary", "redirectCancelButton").getValue();
        // The three strings are read when the factory is built, but the dialog is created only
        // later, when MessageDialogs supplies a Context.
        return context -> buildRedirectDialog(context, title, positive,negative);
    }

    @Override
    public void onPrimaryClick(View view) {
        if (app.getWalletStore().canModifyInApp()) {
            app.getNavigator().push(new ModifyAutoPayPage(app, new AutoPay(autoPay)));
            app.getPluginConfig().trackEvent("autopay", "modify autopay", "tap").send();
        } else {
            showRedirectDialog();
            app.getPluginConfig().trackEvent("autopay", "modify autopay eservice redirect", "tap").send();
        }
    }

    public Dialog buildRedirectDialog(Context context, String title, String positive, String negative) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(title)
                .setPositiveButton(positive, this::onRedirectOk)
                .setNegativeButton(negative, this::onRedirectCancel)
                .create();
    }

    public void onRedirectCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        app.getPluginConfig().trackEvent("autopay", alertKey, "tap cancel").send();
    }

    public void onRedirectOk(DialogInterface dialogInterface, int i) {
        ConfigManager2 cm = app.getNetworkClient();
        String url = cm.getBusinessRules().getConstant("fullSite");
        // If the fullSite constant is empty, nothing opens and redirectPending stays false, but
        // the dialog still closes and the tap is tracked.
        if (!TextUtils.isEmpty(url)) {
            ViewAccessibility.openUrl(url);
            redirectPending = true;
        }
        dialogInterface.dismiss();
        app.getPluginConfig().trackEvent("autopay", alertKey, "tap ok").send();
    }

    @Override
    public void onEvent2(EventListener.EventType2 action) {
        if (action == EventListener.EventType2.AUTOMATIC_PAYMENT) {
            app.getNavigator().refreshTop();
            // refreshTop runs for every AUTOMATIC_PAYMENT event. The held AutoPay is replaced only
            // after a successful load, so a failed load leaves the card showing the earlier data.
            if (app.getWalletStore().getLoadState() == LoadState.LOAD_SUCCEED) {
                autoPay = app.getWalletStore().getAutoPay();
                bindAutoPay();
            }
        }
    }

    @Override
    public boolean isDismissible() {
        return true;
    }
}
