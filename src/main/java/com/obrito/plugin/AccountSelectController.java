/*
 * Runs an account-selection verification screen. The constructor reads the title, the error texts,
 * the analytics screen name and the customer service number from configuration, choosing the
 * international or US title. createView builds a ScreenView, holds it only through a weak
 * reference and registers this controller on the EventBus. On continue, the entered code is
 * encoded, sent as a multi_account_verification request on a background task and passed to
 * handleResponse. That method either hands an account redirect to LoginController or counts the
 * failure, moving from an error dialog to a customer service dialog whose bus event closes the
 * flow.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.Collections;

@SuppressWarnings("WeakerAccess")
public class AccountSelectController implements ViewFactory2, ScreenView.VerifyListener, ToolbarListener, EventBus.EventListener {

    /**
     * Optional hook, told only about account redirects (3xx responses with action "account"),
     * never about failures.
     */
    public OnAccountRetryListener retryListener;
    /**
     * Counts failed responses that were not account redirects; this class only increments it, so
     * the count carries across retries on the same controller.
     */
    public int errorCount;
    /**
     * Weak so the controller does not keep a closed view alive; it starts empty, so getDialogInput
     * returns null and handleResponse does nothing until createView runs.
     */
    public WeakReference<ScreenView> dialogRef = new WeakReference<>(null);
    public final PlugInCore session;
    public final boolean international;
    public final ContentItem screenTitle;
    public final String analyticsScreen;
    public final String callErrorTitle;
    public final String callErrorMessage;
    public final String customerServicePhone;

    public AccountSelectController(PlugInCore session, boolean international) {
        this.session = session;
        this.international = international;
        ConfigManager2 contentManager = session.getNetworkClient();
        if (international) {
            // The international and US titles come from sibling content paths; only the title and
            // the analytics name depend on the flag.
            screenTitle = contentManager.getContent("accountSelect", "verification", "international", "screenTitle");
            analyticsScreen = "account select verify cvv";
        } else {
            screenTitle = contentManager.getContent("accountSelect", "verification", "us", "screenTitle");
            analyticsScreen = "account select verify ssn";
        }
        // getValue is read once here, so both error strings stay fixed for this controller's
        // lifetime even if content changes later.
        callErrorTitle = contentManager.getContent("accountSelect", "verification", "callErrorTitle").getValue();
        callErrorMessage = contentManager.getContent("accountSelect", "verification", "callErrorMessage").getValue();
        ScreenJson rules = contentManager.getBusinessRules();
        // The phone number comes from business rules rather than content and is passed to the
        // customer service dialog.
        customerServicePhone = rules.getString("constants", "phoneNumber", "customerService");
    }

    @Override
    public ScreenView createView(Context context) {
        ScreenView screenView = new ScreenView(context);
        // A view from an earlier createView call is detached first so it can no longer drive this
        // controller once the weak reference points at the new one.
        ScreenView oldDialog = dialogRef.get();
        if (oldDialog != null) {
            oldDialog.setListener((ScreenView.VerifyListener) null);
        }
        dialogRef = new WeakReference<>(screenView);
        screenView.setListener(this);
        // The empty list means no extra items are passed beyond the "accountSelect" content.
        screenView.setContent(session.getNetworkClient(), "accountSelect", international, Collections.emptyList());
        screenView.setProgressVisible(false);
        EventBus.register(this);
        trackScreenView();
        return screenView;
    }

    @Override
    public void onDismiss() {
        //noinspection ConstantConditions
        session.getPluginConfig().trackAction("account select", analyticsScreen, "tap cancel").send();
    }

    @Override
    public void onValidate() {
        //noinspection ConstantConditions
        session.getPluginConfig().trackAction("account select", analyticsScreen, "tap continue").send();
    }

    public boolean onBackPressed() {
        return false;
    }

    public String getDialogInput() {
        ScreenView screenView = dialogRef.get();
        if (screenView != null) {
            // Returns the view's input after the state store encodes it, or null if the view has
            // already been collected.
            return session.getStateStore().encode(screenView.getInput());
        }
        return null;
    }

    public void showCustomerServiceDialog() {
        MessageDialogs.showContactUsDialogWithCall(session.getPluginConfig(),
                analyticsScreen, customerServicePhone, callErrorTitle, callErrorMessage, "TAG_CS_DIALOG");
    }

    public void trackCardSelection() {
        String action = String.format("tap card x%s", session.getSessionManager().getLastFour());
        //noinspection ConstantConditions
        session.getPluginConfig().trackAction("account", "select card", action).send();
    }

    public void trackScreenView() {
        //noinspection ConstantConditions
        session.getPluginConfig().trackState(analyticsScreen).send();
    }

    @Override
    public void onEvent(Object identifier, Object[] data) {
        // Matches the tag given to showCustomerServiceDialog, so an event carrying that dialog's
        // tag closes the whole flow.
        if ("TAG_CS_DIALOG".equals(identifier)) {
            session.getNavigator().close();
        }
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        // Clearing the navigation icon leaves the toolbar with no back control; onBackPressed also
        // returns false.
        toolbar.setNavigationIcon((Drawable) null);
        screenTitle.bindToolbar(toolbar.getToolbar());
    }

    @Override
    public void onContinue() {
        ViewAccessibility.hideKeyboard();
        session.getNavigator().showLoading();

        // The input is read and encoded before posting, so the background task never touches the
        // view itself.
        final String input = getDialogInput();
        session.postBackground(() -> {
            // The network call and the response handling both run on the background task;
            // hideLoading runs after handleResponse finishes, in the same task.
            handleResponse(WalletApiResult.fromRequest(buildRequest(input)));
            //noinspection ConstantConditions
            session.getNavigator().hideLoading();
        });
    }

    public void showError(WalletApiResult response) {
        MessageDialogs.showErrorWithTitle(response, callErrorTitle);
        // The fallback text is used only for the tracked error when the response carries no
        // message.
        String errorMessage = response.getMessageOr("Sorry, we were unable to complete your request at this time. Please try again.");
        //noinspection ConstantConditions
        session.getPluginConfig().trackError(analyticsScreen, errorMessage).send();
    }

    @Override
    public void onCancel(String tag) {
        ViewAccessibility.hideKeyboard();
        session.getNavigator().close();
    }

    public void handleResponse(WalletApiResult response) {
        ScreenView dialog = dialogRef.get();
        // If the view is gone the screen has closed, so the response is dropped and not counted as
        // a failure.
        if (dialog == null) {
            return;
        }
        int status = response.getStatusCode();
        // Example: status 302 with action "account" is a redirect; 302 with any other action, or
        // 400, counts as a failure.
        if (status >= 300 && status < 400 && "account".equals(response.getAction())) {
            if (retryListener != null) {
                retryListener.onAccountRedirect();
            }
            handleAccountError(response);
        } else {
            // Pre-increment example: the first failure makes errorCount 1 and the second makes it
            // 2, and both show the error. The third makes it 3, which is greater than 2, so it
            // shows the customer service dialog, as does every later failure.
            boolean isLockOut = ++errorCount > 2;
            if (isLockOut) {
                showCustomerServiceDialog();
            } else {
                showError(response);
            }
        }
    }

    public ApiRequest buildRequest(String dobLastFour) {
        ApiRequest request = session.createRequest("multi_account_verification");
        request.addParam("validation_code", dobLastFour);
        return request;
    }

    public void handleAccountError(WalletApiResult response) {
        //noinspection ConstantConditions
        session.getNavigator().showLoading();
        // Loading stays visible while LoginController handles the redirect response; the selection
        // is tracked with the session's last four digits afterwards.
        LoginController.handleAccountResponse(session, response);
        trackCardSelection();
    }

    public interface OnAccountRetryListener {
        void onAccountRedirect();
    }

    public void setRetryListener(OnAccountRetryListener listener) {
        this.retryListener = listener;
    }
}
