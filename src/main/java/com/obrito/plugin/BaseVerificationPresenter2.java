/*
 * Drives a verification dialog that collects either CVV and date of birth or SSN and zip,
 * depending on cvvMode, and submits them through requests that subclasses supply. createView
 * builds the VerificationView, keeps only a weak reference to it and registers on the EventBus.
 * onContinueClicked shows loading, encrypts the field text on the UI thread, runs the request on
 * BackgroundExecutor and posts the result back to handleResponse. Results in the 3xx range go to
 * the subclass callbacks, and anything else becomes an error dialog.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

public abstract class BaseVerificationPresenter2 implements ViewFactory2, EventBus.EventListener, CardBinder {
    /**
     * Selects the whole flow: which two fields are read, which request runs, which callback a 3xx
     * result reaches, what fingerprintStore records and the cvv/ssn suffix of buildVerifyLabel.
     */
    public final boolean cvvMode;
    public final PlugInCore context;
    public final FingerprintStore fingerprintStore;
    public MetricsTracker analytics;
    public final StringCollector sections;

    public BaseVerificationPresenter2(PlugInCore context, FingerprintStore fingerprintStore, boolean cvvMode) {
        this.context = context;
        this.fingerprintStore = fingerprintStore;
        this.cvvMode = cvvMode;
        analytics = this.context.getPluginConfig();
        sections = this.context.getVerificationService();
    }

    @Override
    public VerificationView createView(Context context) {
        VerificationView dialog = new VerificationView(context, this);
        // Held weakly so this presenter does not by itself keep the dialog reachable; the submit
        // and response methods treat a cleared reference as the dialog being gone and return
        // early.
        dialogRef = new WeakReference(dialog);
        dialog.applyConfig(this.context.getNetworkClient(), buildDialogOptions(), cvvMode);
        // Makes the host activity's window pan rather than resize for the keyboard, and keeps the
        // keyboard hidden when the window opens.
        PlugInCore.getActivityReference().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registration lets onEvent receive the "verification_dismiss" event that handleFailure
        // gives the contact-us dialog.
        EventBus.register(this);
        return dialog;
    }

    public abstract void onDismissed();

    public WeakReference dialogRef = new WeakReference(null);

    public VerificationView.VerificationTexts buildDialogOptions() {
        return VerificationView.loadStrings(context.getNetworkClient());
    }

    public void dismissLoading() {
        context.getNavigator().hideLoading();
    }

    public abstract String getFlowName();

    public abstract void onSuccessResponse(WalletApiResult response);

    public abstract void onRedirectResponse(WalletApiResult response);

    public void onCancelClicked() {
        String navigation = String.format("%s navigation", getScreenName());
        analytics.newEventWithLabels(getFlowName(), navigation, "tap cancel").send();
        ViewAccessibility.hideKeyboard();
        onDismissed();
    }

    public void onContinueClicked() {
        String navigation = String.format("%s navigation", getScreenName());
        analytics.newEventWithLabels(getFlowName(), navigation, "tap continue").send();
        // saveLogin is the stored value under BiometricHelper's prompt-seen key; when it is true,
        // a 3xx response saves the encrypted pair to fingerprintStore.
        boolean saveLogin = BiometricHelper.getBiometricPromptSeen();
        ViewAccessibility.hideKeyboardFor((View) dialogRef.get());
        submitVerification(saveLogin);
    }

    public abstract String getScreenName();

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        toolbarControl.setNavigationIcon((Drawable) null);
    }

    public void lockDialog() {
        context.getNavigator().showLoading();
    }

    public void submitVerification(boolean saveLogin) {
        lockDialog();
        if (cvvMode) {
            submitCvvVerification(saveLogin);
        } else {
            submitSsnVerification(saveLogin);
        }
    }

    public void submitCvvVerification(boolean saveLogin) {
        VerificationView dialog = (VerificationView) dialogRef.get();
        if (dialog == null) return;
        String cvv = dialog.getCvvInput().getEditText().getText().toString();
        // Both values are encrypted before the work leaves the UI thread, and these encrypted
        // strings are what the request, handleResponse and fingerprintStore receive.
        final String cvv2 = context.getStateStore().encrypt(cvv);
        String clear = dialog.getDobInput().getEditText().getText().toString();
        // Only the date of birth goes through sanitizeInput, which returns its input unchanged
        // unless a subclass overrides it.
        String clear2 = sanitizeInput(clear);
        final String dob = context.getStateStore().encrypt(clear2);
        // The request blocks on the background thread, and the result is posted back so that
        // handleResponse and its UI work run on the UI thread.
        BackgroundExecutor.execute(() -> {
            WalletApiResult response = requestCvv(saveLogin, cvv2, dob);
            UiThreadUtil.post(() -> handleResponse(response, saveLogin, cvv2, dob));
        });
    }

    public abstract WalletApiResult requestCvv(boolean saveLogin, String cvv, String dob);

    public String sanitizeInput(String text) {
        return text;
    }

    public void submitSsnVerification(boolean saveLogin) {
        VerificationView dialog = (VerificationView) dialogRef.get();
        if (dialog == null) return;
        String ssn = dialog.getSsnInput().getEditText().getText().toString();
        final String ssn2 = context.getStateStore().encrypt(ssn);
        String zip = dialog.getZipInput().getEditText().getText().toString();
        final String zip2 = context.getStateStore().encrypt(zip);
        BackgroundExecutor.execute(() -> {
            WalletApiResult response = requestSsn(saveLogin, ssn2, zip2);
            UiThreadUtil.post(() -> handleResponse(response, saveLogin, ssn2, zip2));
        });
    }

    public abstract WalletApiResult requestSsn(boolean saveLogin, String ssn, String zip);

    public void handleResponse(WalletApiResult result, boolean saveLogin, String id, String secret) {
        if (dialogRef.get() == null) {
            return;
        }
        dismissLoading();
        // The "allowed_sections" array is added to sections before the status check, so failed
        // responses contribute their sections too.
        sections.addAllItems(JsonTool.getJsonArray(result.getRawJson(), "allowed_sections"));
        int statusCode = result.getStatusCode();
        // Only 300–399 counts as success. For example, 302 saves the pair when saveLogin is true
        // and then calls onSuccessResponse in CVV mode or onRedirectResponse in SSN mode. A 200 or
        // a 400 goes to handleFailure.
        if (statusCode >= 300 && statusCode < 400) {
            if (saveLogin) {
                fingerprintStore.saveFingerprint(cvvMode, id, secret);
            }
            if (cvvMode) {
                onSuccessResponse(result);
            } else {
                onRedirectResponse(result);
            }
            return;
        }
        handleFailure(result);
    }

    public void handleFailure(WalletApiResult result) {
        // A customer service phone selects the contact-us dialog, whose "verification_dismiss" tag
        // comes back through onEvent and ends the flow.
        if (!TextUtils.isEmpty(result.getCustomerServicePhone())) {
            context.getPluginConfig().newErrorAlert(buildVerifyLabel(), result.getMessage());
            MessageDialogs.showContactUsDialog(context.getPluginConfig(), buildVerifyLabel(), result.getCustomerServicePhone(), result.getMessage(), "verification_dismiss");
            return;
        }
        String message = result.getMessageOr("Sorry, we were unable to complete your request at this time. Please try again.");
        MessageDialogs.showMessageWithAnalytics(context.getPluginConfig(), buildVerifyLabel(), message);
    }

    public String buildVerifyLabel() {
        // If getFlowName() returns "x", this yields "x verify cvv" in CVV mode or "x verify ssn"
        // otherwise.
        return String.format("%s verify %s", getFlowName(), cvvMode ? "cvv" : "ssn");
    }

    @Override
    public void onEvent(Object event, Object[] args) {
        if (event != null && event.equals("verification_dismiss")) {
            onDismissed();
        }
    }
}
