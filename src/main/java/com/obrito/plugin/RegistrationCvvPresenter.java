/*
 * Drives a registration step that verifies an entered card value; the step can be cancelled but
 * not skipped. On completion the input is sent as a verification request on a background executor,
 * and the result is posted back to the UI thread. A "registration_create" action leads on to
 * profile creation, while each dismissal path opens the login flow.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.util.List;

public class RegistrationCvvPresenter extends BaseStepPresenter {

    public final RegistrationController flow;

    public RegistrationCvvPresenter(PlugInCore plugin) {
        super(plugin);
        flow = plugin.getIntentRouter();
    }

    @Override
    public String getTrackingName() {
        return "register";
    }

    @Override
    public List getStepList() {
        return flow.getComponents();
    }

    @Override
    public String getStepType() {
        return "userRegistration";
    }

    @Override
    public String getName() {
        return "register verify cvv";
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public ScreenView newView(Context context) {
        return new FieldValidationStep(context);
    }

    @Override
    public void onCancel(String message) {
        showAlert(message);
    }

    @Override
    public void onComplete() {
        // Only the response handling is posted back to the UI thread; the request itself stays off
        // it.
        BackgroundExecutor.execute(() -> {
            try {
                final WalletApiResult job = WalletApiResult.fromRequest(RegistrationRequests.verificationRequest(getInputText()));
                UiThreadUtil.post(() -> handleServiceResponse(job));
            } catch (Exception e) {
                SypiLog.logStackTrace(e);
                MessageDialogs.showGenericErrorWithAnalytics(plugin.getPluginConfig(), getName());
            }
        });
    }

    @Override
    public void onVerificationDismiss() {
        // Verification dismissal and the alert's OK button share this path, so both lead to the
        // login flow.
        onDismiss2();
    }

    @Override
    public void onDismiss2() {
        flow.openLoginFlow();
    }

    @Override
    public void handleSuccess(WalletApiResult result) {
        // Any action other than "registration_create" is treated as an error for this step.
        if (result.getAction().equals("registration_create")) {
            flow.startCreateProfile();
        } else {
            MessageDialogs.showGenericErrorWithAnalytics(plugin.getPluginConfig(), getName());
        }
    }

    public final void showAlert(String message) {
        // OK abandons registration through onDismiss2, while Cancel only closes the dialog and
        // leaves the user on this step.
        MessageDialogs.showDialog(context -> new AlertDialog.Builder(context)
                        .setCancelable(true)
                        .setMessage(message)
                        .setPositiveButton(R.string.sypi_ok, (dialog, which) -> onDismiss2())
                        .setNegativeButton(R.string.sypi_cancel, (dialog, which) -> dialog.dismiss())
                        .create());
    }

}
