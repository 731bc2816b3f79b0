/*
 * Static helpers that build message dialogs and show them. Each showDialog overload posts to the
 * UI thread, wraps its content in a SypiDialogFragment and shows it under the tag "SypiDialog"
 * through the PlugInCore instance. The show, showError and analytics variants all end in one of
 * these overloads, and the analytics ones also record an error alert on a MetricsTracker.
 * LockoutDialogFactory builds a Cancel/Call alert whose buttons post events on EventBus.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.UiThreadUtil;

/**
 * Factory of dialogs for common messages.
 *
 */
public abstract class MessageDialogs {

    //
    // generic dialogs
    //

    public static void showDialog(final CharSequence message, final CharSequence okLabel, final CharSequence cancelLabel) {
        // Posting to the UI thread lets callers, such as the background tasks in
        // EditBanksPresenter, use these helpers from any thread.
        UiThreadUtil.post(() -> {
            SypiDialogFragment fragment = SypiDialogFragment.newConfirmDialog(message, okLabel, cancelLabel);
            PlugInCore.getInstance().getDataCleaner().show(fragment, "SypiDialog");
        });
    }

    public static void showDialog(final CharSequence message, final CharSequence title){
        UiThreadUtil.post(() -> {
            SypiDialogFragment fragment = SypiDialogFragment.newTitledDialog(message, title);
            PlugInCore.getInstance().getDataCleaner().show(fragment, "SypiDialog");
        });
    }

    public static void showDialog(final CharSequence message){
        UiThreadUtil.post(() -> {
            SypiDialogFragment fragment = SypiDialogFragment.newMessageDialog(message);
            PlugInCore.getInstance().getDataCleaner().show(fragment, "SypiDialog");
        });
    }

    public static void showDialog(final EventBus.DialogProvider builder) {
        UiThreadUtil.post(() -> {
            SypiDialogFragment fragment = SypiDialogFragment.newDialog(builder);
            PlugInCore.getInstance().getDataCleaner().show(fragment, "SypiDialog");
        });
    }

    public static void show(final CharSequence message) {
        showDialog(message);
    }

    public static void show(final EventBus.DialogProvider builder) {
        showDialog(builder);
    }

    public static void showErrorWithTitle(WalletApiResult response, String title) {
        showError(response, title);
    }

    public static void showGenericError(){
        showDialog("Sorry, we were unable to complete your request at this time. Please try again.");
    }

    /**
     * Uses the response message or, through getMessageOr, the generic apology text. With no
     * customer-service phone it shows a plain titled dialog; with one it shows a Cancel/Call
     * dialog that dials that phone.
     */
    public static void showError(WalletApiResult response, String title){
        String message = response.getMessageOr("Sorry, we were unable to complete your request at this time. Please try again.");
        String phone = response.getCustomerServicePhone();
        if (TextUtils.isEmpty(phone)){
            showDialog(message, title);
        } else {
            LockoutDialogFactory dialog = new LockoutDialogFactory
                (title, null, message, "Cancel", "Call", phone, null);
            showDialog(dialog);
        }
    }

    public static void showError(WalletApiResult response){
        showError(response, "Error");
    }

    //
    // dialogs with tracking events
    //

    public static void showGenericErrorWithAnalytics(MetricsTracker evt, String screen){
        String msg = "Sorry, we were unable to complete your request at this time. Please try again.";
        // The dialog is queued before the event is recorded, and both use the same text.
        showGenericError();
        evt.newErrorAlert(screen, msg).newEvent();
    }

    public static void showMessageWithAnalytics(MetricsTracker evt, String screen, String message){
        showDialog(message);
        evt.newErrorAlert(screen, message).newEvent();
    }

    public static void showMessageWithAnalytics(MetricsTracker evt, String screen, String message, String title){
        showDialog(message, title);
        evt.newErrorAlert(screen, message).newEvent();
    }

    public static void showContactUsDialog(MetricsTracker evt, String screen, String phone,
            String message, String analyticsEvent){
        showContactUsDialogWithCall(evt, screen, phone, null, message, analyticsEvent);
    }

    public static void showContactUsDialogWithCall(MetricsTracker observer, String screen, String href,
            String title, String message, String analyticsEvent){
        LockoutDialogFactory dialog = new LockoutDialogFactory
                (screen, title, message, "Cancel", "Call", href, analyticsEvent);
        showDialog(dialog);
        // For example, screen "edit banks" gives the screen view "edit banks contact us alert",
        // recorded with the message as its label.
        String target = String.format("%s contact us alert", screen);
        observer
            .newScreenView(screen)
            .newScreenView(target).withLabel(message)
            .newEvent();
    }

    //
    // Lockout dialog builder
    //

    public static class LockoutDialogFactory implements EventBus.DialogProvider {
        public final String key;
        public final String title;
        public final String message;
        public final String negativeLabel;
        public final String positiveLabel;
        public final String actionTarget;
        public final String analyticsEvent;

        public LockoutDialogFactory(String key, String title, String message, String negativeLabel,
                String positiveLabel, String actionTarget, String analyticsEvent) {
            this.key = key;
            this.title = title;
            this.message = message;
            this.negativeLabel = negativeLabel;
            this.positiveLabel = positiveLabel;
            this.actionTarget = actionTarget;
            this.analyticsEvent = analyticsEvent;
        }

        @Override
        public Dialog createDialog(Context context) {
            // Both buttons post the same pair, key then message, so listeners can tell which
            // dialog was answered.
            final String[] keys = new String[] {key, message};
            AlertDialog.Builder builder = new AlertDialog.Builder(PlugInCore
                    .createThemedContext(context));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveLabel, (dialog, which) -> {
                EventBus.post("lockout_dialog_positive", keys);
                // The same analytics event is posted whichever button is pressed.
                EventBus.post(analyticsEvent, null);
                // Dialing happens only on the positive button, after both events are posted.
                ViewAccessibility.dialPhone(actionTarget);
            });
            builder.setNegativeButton(negativeLabel, (dialog, which) -> {
                EventBus.post("lockout_dialog_negative", keys);
                EventBus.post(analyticsEvent, null);
            });

            AlertDialog alertDialog = builder.create();
            // Touches outside do not close the dialog.
            alertDialog.setCanceledOnTouchOutside(false);
            return alertDialog;
        }
    }
}
