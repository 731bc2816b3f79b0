/*
 * Backs the wallet settings screen shown after identity verification. createView sets up the
 * toolbar and strings, creates Google Pay and Samsung Pay wallet presenters that share the weak
 * view reference, registers for plugin events and starts a background card load. The loaded
 * cardList is then passed to both wallets, or an error dialog is shown instead. Dialogs opened
 * through showDialog are kept in errorDialog so a session timeout can close them, and strings and
 * analytics are set only inside createView, so the other methods rely on it having run first.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class WalletVerifiedPresenter implements ViewFactory2, Dismissible, EventListener {

    /**
     * Weak so the presenter does not keep a discarded view alive; the wallet presenters receive
     * this reference object.
     */
    public WeakReference<WalletVerifiedView> viewRef = new WeakReference<>(null);
    public ConfigManager2 strings;
    public CardPaymentResult cardList;
    public CardWalletPresenter googlePayWallet;
    public CardWalletPresenter samsungPayWallet;
    public MetricsTracker analytics;
    public AlertDialog errorDialog;
    /**
     * Capacity one: loadCardsAsync offers true after each load, and offer drops the signal when
     * one is already waiting.
     */
    public BlockingQueue readyQueue = new ArrayBlockingQueue<>(1);
    public PlugInCore app;

    public WalletVerifiedPresenter(PlugInCore app) {
        this.app = app;
    }

    @Override
    public WalletVerifiedView createView(Context context) {
        app.getNavigator().prepareScreen();
        WalletVerifiedView oldView = viewRef.get();
        // The previous view loses its host so it stops calling back into this presenter.
        if (oldView != null) {
            oldView.setHost(null);
        }
        // Must be set before setupToolbar, which reads the title from it.
        strings = app.getNetworkClient();
        final WalletVerifiedView newView = createScreen(context);
        viewRef = new WeakReference<>(newView);

        setupToolbar();
        newView.bindStrings(strings);
        googlePayWallet = new GooglePayWalletView(app, viewRef, this);
        samsungPayWallet = new SamsungPayWalletView(app, viewRef, this);
        // Assigned before trackWalletSettings, which sends through it.
        analytics = app.getPluginConfig();
        trackWalletSettings();
        app.registerListener(this);
        loadCardsAsync();
        return newView;
    }

    public void refreshCards() {
        // Runs on the background thread started by loadCardsAsync; a failed result goes to
        // showErrorDialog, which moves to the UI thread itself.
        if (cardList.isSuccessful()) {
            googlePayWallet.onPaymentResult(cardList);
            samsungPayWallet.onPaymentResult(cardList);
        } else {
            showErrorDialog(cardList.getResponse());
        }
    }

    public void loadCardsAsync() {
        BackgroundExecutor.execute(() -> {
            // The request is made only once; later view rebuilds reuse the stored result.
            if (cardList == null) {
                cardList = WalletRequests.createAccountInfoRequest();
            }
            refreshCards();
            // Signals completion once refreshCards has returned.
            readyQueue.offer(true);
        });
    }

    public WalletVerifiedView createScreen(Context context) {
        return new WalletVerifiedView(context, this);
    }

    public void showConfirmationDialog(WalletType walletType, ConfigManager2 strings) {
        String key1 = "";
        // Any other wallet type leaves the key empty, so no dialog is shown.
        switch (walletType) {
            case GOOGLE_PAY:
                key1 = "googleWallet";
                break;
            case SAMSUNG_PAY:
                key1 = "samsungWallet";
                break;
        }

        if (!TextUtils.isEmpty(key1)) {
            showDialog(
                    strings.getContent(key1, "confirmationDialogTitle").getText(),
                    strings.getContent(key1, "confirmationDialogMessage").getText()
            );
        }
    }

    public void showErrorDialog(final WalletApiResult result) {
        UiThreadUtil.post(() -> {
            app.getNavigator().hideLoading();
            // Default used when result is null, or through getMessageOr when the result has no
            // message of its own.
            String message = "Sorry, we were unable to complete your request at this time. Please try again.";
            if (result != null) {
                message = result.getMessageOr(message);
            }

            final String errorMessage = message;

            // The factory's dialog shows fixed text; errorMessage is sent only with the
            // error-alert event when OK is tapped.
            MessageDialogs.showDialog(createErrorDialogFactory(errorMessage));
        });
    }

    public void setupToolbar() {
        Toolbar toolbar = app.getNavigator().getToolbarHost().getToolbar();
        // The title always comes from the googleWallet content.
        strings.getContent("googleWallet", "screenTitle").applyTitle(toolbar);
    }

    public EventBus.DialogProvider createErrorDialogFactory(final String message) {
        return new EventBus.DialogProvider() {
            @Override
            public Dialog createDialog(Context context) {
                final AlertDialog.Builder b = new AlertDialog.Builder(context);
                // Neither back nor an outside tap closes the dialog, so OK is the user's way out.
                b.setCancelable(false)
                        .setMessage("Sorry, we were unable to complete your request at this time. Please try again.")
                        .setNeutralButton(R.string.sypi_ok, (dialog, which) -> {
                            EventBus.post(EventBus.Event.DIALOG_USER_DISMISS, null);
                            dialog.dismiss();
                            analytics.newErrorAlert("wallets", message)
                                    .send();
                            // After the dismiss event and the analytics call, the screen is left
                            // through a back press on the current activity.
                            PlugInCore.getActivityReference().onBackPressed();
                        });
                final Dialog dialog = b.create();
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }
        };
    }

    public void showCancelledDialog(ConfigManager2 strings) {

        showDialog(
                strings.getContent("googleWallet", "cardProvisionCancelled", "title").getText(),
                strings.getContent("googleWallet", "cardProvisionCancelled", "message").getText()
        );
    }

    public final void showDialog(String title, String message) {
        // Returns without a dialog when the view has been collected or was never created.
        if (viewRef.get() == null) {
            return;
        }
        final Context context = viewRef.get().getContext();

        final AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton("Ok", null);
        // Stored so onEvent2 can dismiss it when the session times out; each new dialog replaces
        // the reference.
        errorDialog = b.show();
    }

    public void trackWalletSettings() {
        analytics.newScreenView("wallet settings")
                .setState("identity verified")
                .send();
    }

    @Override
    public void onEvent2(EventType2 eventType) {
        switch (eventType) {
            // Only session timeouts are handled; other event types are ignored.
            case SESSION_TIMED_OUT:
                if (errorDialog != null) {
                    errorDialog.dismiss();
                    errorDialog = null;
                }
                break;
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void dismiss() {
    }
}
