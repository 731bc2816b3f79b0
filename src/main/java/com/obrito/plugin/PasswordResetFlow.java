package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.JsonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the reset-password screens. It listens on the EventBus so that the success dialog's OK
 * button can send the user back to the login root.
 */
public class PasswordResetFlow implements EventBus.EventListener {

    public final PlugInCore session;
    public List items = new ArrayList<>();
    public String message = "";

    public PasswordResetFlow(PlugInCore session) {
        this.session = session;

        // Registering here is what lets onEvent receive the PASSWORD_RESET_SUCCESS posted by
        // MessageDialog.
        EventBus.register(this);
    }

    /**
     * Sets the list of items to be displayed.
     *
     * @param items the list of items to be set.
     */
    public void setItems(List items) { this.items = items; }

    /**
     * Retrieves the message.
     *
     * @return the message as a String.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Retrieves the list of items.
     *
     * @return the list of items.
     */
    public List getItems() { return items; }

    /**
     * Shows the CVV verification screen.
     */
    public void showCvvVerification() {
        showScreen(new ResetPasswordStep(session, this));
        session.getPluginConfig().trackScreen("reset password verify cvv")
                .setStep("2").send();
    }
    /**
     * Shows ssn verification screen.
     */
    public void showSsnVerification() {
        showScreen(new SsnVerificationScreen(session, this));
        session.getPluginConfig().trackScreen("reset password verify ssn")
                .setStep("2").send();
    }

    /**
     * Shows account transfer verification screen
     *
     * @param prevLast4 last four digits of the previous account number
     * @param last4 last four digits of the account number
     */
    public void showAccountTransferVerification(String prevLast4, String last4) {
        ResetPasswordPresenter presenter = new ResetPasswordPresenter(session, this);
        presenter.setAccountInfo(prevLast4, last4);
        showScreen(presenter);
        session.getPluginConfig().trackScreen("reset password account transfer").send();
    }

    /**
     * Shows the new password screen.
     */
    public void showNewPasswordScreen() {
        showScreen(new NewPasswordPresenter(session, this));
        session.getPluginConfig().trackScreen("enter new password")
                .setStep("3").send();
    }

    /**
     * Sets the message.
     *
     * @param message the message to be set as a String.
     */
    public void setMessage2(String message) { this.message = message; }

    /**
     * Shows the specified screen.
     *
     * @param factory the ViewFactory2 that creates the screen.
     */
    private void showScreen(ViewFactory2 factory) {
        // Every reset step is pushed under NavigationTarget.LOGIN. The pop-to-root on LOGIN in
        // onResetSuccess therefore unwinds all of them at once.
        session.getNavigator().navigateTo(NavigationTarget.LOGIN, factory);
    }

    public void openForgotPassword() {
        startPasswordReset();
    }

    /**
     * Starts password reset process.
     *
     */
    public void startPasswordReset() {
        // The session is logged out before either path starts, whether that is the in-app flow or
        // the link dialog.
        session.logoutInBackground();
        // When the toggle is off, the user gets a dialog that opens the configured reset URL
        // instead of the in-app screens.
        if (isResetPasswordEnabled()) {
            showScreen(new ResetPasswordFlow(session));
            session.getPluginConfig().trackScreen("reset password us")
                .setStep("1").send();
        } else {
            MessageDialogs.showDialog(new ResetPasswordLinkDialog(session));
        }
    }

    /**
     * Returns true if password reset is configured
     *
     * @return true if reset password is enabled
     */
    public boolean isResetPasswordEnabled() {
        ScreenJson toggles = session.getNetworkClient().getFeatureToggles();
        // Defaults to false, so a missing "resetPassword" toggle falls back to the link dialog.
        return toggles.isEnabled("resetPassword", false);
    }

    /**
     * Clears the message and logs out in the background.
     */
    public void reset() {
        // Clears the message under the lock first, then logs out.
        clearMessageSafely();
        session.logoutInBackground();
    }

    /**
     * to clear message for thread safety..
     */
    public void clearMessageSafely(){
        // clearMessage takes the same monitor again. Java monitors are reentrant, so the nested
        // lock cannot deadlock.
        synchronized (this){
            clearMessage();
        }
    }

    /**
     * to clear message..
     */
    public void clearMessage(){
        synchronized (this) {
            this.message = "";
        }
    }

    /**
     * Handles events triggered by the EventBus.
     *
     * @param event the event object.
     * @param args additional arguments for the event.
     */
    @Override
    public void onEvent(Object event, Object[] args) {
        // instanceof already rejects null. Any event other than PASSWORD_RESET_SUCCESS is ignored.
        if (event != null && event instanceof PasswordResetEvent) {
            PasswordResetEvent passwordResetEvent = (PasswordResetEvent) event;
            if (passwordResetEvent == PasswordResetEvent.PASSWORD_RESET_SUCCESS) {
                onResetSuccess();
            }
        }
    }

    /**
     * Handles the result of a service call.
     *
     * @param response the ApiResponse object.
     * @param errorEvent the error event name.
     */
    public void onServiceResult(WalletApiResult response, String errorEvent) {
        // The action must not be null, because a switch on a null String throws
        // NullPointerException.
        String action = response.getAction();
        switch (action) {
            case "accountTransfer":
                // Both account digits are read from the raw response JSON and passed to the
                // transfer screen.
                showAccountTransferVerification(
                        JsonTool.getStringOrEmpty(response.getRawJson(), "prev_last_4_acct_no"),
                        JsonTool.getStringOrEmpty(response.getRawJson(), "last_4_acct_no"));
                break;
            case "updatePassword":
                showNewPasswordScreen();
                break;
            default:
                // Every other action, including an error response, shows the generic error and
                // tags analytics with errorEvent.
                MessageDialogs.showGenericErrorWithAnalytics(session.getPluginConfig(), errorEvent);
                break;
        }
    }

    /**
     * Handles the success of a password reset.
     */
    public void onResetSuccess() {
        // The stored message is cleared before returning to the login root.
        clearMessageSafely();
        OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder();
        builder.addPopToRoot(NavigationTarget.LOGIN);
        session.getNavigator().dispatch(builder.build());
    }

    /**
     * Represents events related to password reset.
     */
    public enum PasswordResetEvent {
        PASSWORD_RESET_SUCCESS;

        /**
         * Returns a new array on each call, so callers may change it without affecting the enum.
         */
        public static PasswordResetEvent[] all() {
            return new PasswordResetEvent[] {PASSWORD_RESET_SUCCESS};
        }
    }

    /**
     * Represents a dialog for displaying messages.
     */
    public static class MessageDialog implements EventBus.DialogProvider {
        public final String title;
        public final String message;

        /**
         * Constructs a MessageDialog with the specified title and message.
         *
         * @param title the title of the dialog.
         * @param message the message to be displayed in the dialog.
         */
        public MessageDialog(String title, String message) {
            this.title = title;
            this.message = message;
        }

        /**
         * Creates a dialog with the specified title and message.
         *
         * @param activity the activity to be used as the context for the dialog.
         * @return the created dialog.
         */
        @Override
        public Dialog createDialog(final Context activity) {
            return new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The event carries no arguments.
                            EventBus.post(PasswordResetEvent.PASSWORD_RESET_SUCCESS, null);
                        }
                    })
                    .create();
        }
    }

    /**
     * Represents a dialog for displaying a reset password link.
     */
    public static class ResetPasswordLinkDialog implements EventBus.DialogProvider {

        public final String url;
        public final String message;

        /**
         * The URL and message are resolved once, at construction, not when the dialog is shown.
         */
        public ResetPasswordLinkDialog(PlugInCore session) {
            url = session.getNetworkClient().getUrls().getUrl("resetPassword");
            message = session.getNetworkClient().
                    getContent("login", "resetPasswordMessage").getText();
        }

        @Override
        public Dialog createDialog(final Context activity) {
            return new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // If no installed app can handle ACTION_VIEW for this URL,
                                    // ActivityNotFoundException is caught and the dialog simply
                                    // closes.
                                    try {
                                        Uri uri = Uri.parse(url);
                                        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        activity.startActivity(webIntent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .create();
        }
    }

    /** Leaving the reset section drops the flow's steps and message. */
    public void onPasswordResetExited() {
        setItems(new ArrayList<>());
        message = "";
    }
}
