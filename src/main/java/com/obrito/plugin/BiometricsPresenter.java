/*
 * Backs the biometric settings screen: createView builds a BiometricsView, fills it with
 * configured strings, sets the toolbar title and sends a "biometrics" screen view. The view
 * reports toggle changes through onOptinChanged. Switching on opens a confirmation dialog whose OK
 * button enables biometrics and ends the session. Switching off records an event and clears the
 * stored fingerprint state at once. The dialog text is cached in message by createView, so
 * createView must run before showOptinConfirmation.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

public class BiometricsPresenter implements ViewFactory2 {
    public WeakReference<BiometricsView> viewRef = new WeakReference<>(null);
    public String message;
    public PlugInCore app;

    public BiometricsPresenter(PlugInCore app) {
        this.app = app;
    }

    @Override
    public BiometricsView createView(Context context) {
        // Detaches the presenter from any earlier view that is still alive, so only the newest
        // view talks to it; the weak reference lets a discarded view be collected.
        final BiometricsView previousView = viewRef.get();
        if (previousView != null) {
            previousView.setPresenter((BiometricsPresenter) null);
        }

        final BiometricsView view = new BiometricsView(context);
        viewRef = new WeakReference<>(view);
        final ConfigManager2 strings = app.getNetworkClient();

        view.setPresenter(this);
        view.setBiometricsOptin(BiometricHelper.getBiometricPromptSeen());
        view.applyStrings(strings);
        final String title = strings.getContent("more", "biometric", "screenTitle").getText();
        // Kept for showOptinConfirmation, which builds its dialog later from this field.
        message = strings.getContent("more", "biometric", "optinConfirmationMessage").getText();
        app.getRouter().getToolbar().setTitle(title);

        app.getPluginConfig().newScreenView("biometrics").send();

        return view;
    }

    public void onOptinChanged(boolean toggle) {
        // Turning on changes nothing yet; the stored state only changes if the user confirms in
        // the dialog.
        if (toggle) {
            showOptinConfirmation();
        }
        else {
            app.getPluginConfig().newEvent("biometrics", "touch id/face id", "tap disabled").send();

            BiometricHelper.setBiometricOptIn(true);
            BiometricHelper.setBiometricPromptSeen(false);
            DigitalCardManager.clearFingerprintState();
            DigitalCardManager.clearFingerprintSettings();

            app.getRouter().showMessage(0, "Fingerprint/Face Authentication disabled");
        }
    }

    public void showOptinConfirmation() {
        MessageDialogs.showDialog(new EventBus.DialogProvider() {
            @Override
            public Dialog createDialog(Context context) {
                return new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                app.getPluginConfig().newEvent("biometrics", "touch id/face id", "tap enable").send();
                                app.getScreenController().enableBiometrics();
                                // The session ends right after biometrics are enabled, and before
                                // the opt-in flag below is written.
                                app.terminateSession();
                                BiometricHelper.setBiometricOptIn(false);
                            }
                        })
                        .setNegativeButton(R.string.sypi_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Cancel resets the switch from the stored prompt-seen flag, which
                                // undoes the toggle the user just made.
                                viewRef.get().setBiometricsOptin(BiometricHelper.getBiometricPromptSeen());
                            }
                        })
                        .create();
            }
        });
    }

    @Override
    public boolean isLoading() {
        return false;
    }

}
