package com.obrito.plugin;

import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obrito.plugin.utility.SypiLog;

/**
 * Wraps androidx BiometricPrompt. The prompt texts come from setPromptTexts or are passed directly
 * to showPrompt.
 */
public class BiometricAuthenticator {

    public final PlugInCore session;
    public BiometricPrompt prompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public String title;
    public String subtitle;
    public String negativeButtonText;

    public BiometricAuthenticator(PlugInCore session) {
        this.session = session;
    }

    public void setPromptTexts(String title, String subtitle, String negativeButtonText) {
        this.title = title;
        this.subtitle = subtitle;
        this.negativeButtonText = negativeButtonText;
    }

    /**
     * Uses the texts from setPromptTexts. If that was never called, all of them are null.
     */
    public void authenticate(BiometricPrompt.AuthenticationCallback callback) {
        showPrompt(callback, title, subtitle, negativeButtonText);
    }

    /**
     * Shows a biometric prompt for user authentication.
     *
     * @param callback        the authentication callback.
     * @param title           the title of the prompt.
     * @param subtitle        the subtitle of the prompt.
     * @param negativeText    the text for the negative button in the prompt.
     * @throws IllegalArgumentException if the authentication callback is null.
     */
    public void showPrompt(BiometricPrompt.AuthenticationCallback callback, String title, String subtitle, String negativeText) {
        // The callback is checked before anything else, so a null callback throws even when no
        // activity is available.
        if (callback == null) {
            throw new IllegalArgumentException("Authentication callback can not be null");
        }
        // The current activity must be a FragmentActivity for this cast. With no activity the
        // method returns silently and the callback never fires.
        FragmentActivity activity = (FragmentActivity) PlugInCore.getActivityReference();
        if(activity == null) {
            return;
        }
        // Callbacks run on the main thread.
        prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(session.getAppContext()), callback);

        BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
        // An empty title or subtitle is skipped here. BiometricPrompt's build() throws
        // IllegalArgumentException without a non-empty title and negative button text.
        promptBuilder = TextUtils.isEmpty(title) ? promptBuilder : promptBuilder.setTitle(title);
        promptBuilder = TextUtils.isEmpty(subtitle) ? promptBuilder : promptBuilder.setSubtitle(subtitle);
        promptBuilder = promptBuilder.setNegativeButtonText(negativeText)
                .setConfirmationRequired(true);
        promptInfo = promptBuilder.build();
        prompt.authenticate(promptInfo);
    }

    /**
     * Cancels the authentication prompt.
     */
    public void cancelPrompt() {
        // Cancelling before any prompt was shown only logs an error.
        if (prompt == null) {
            SypiLog.e(BiometricAuthenticator.class.getSimpleName(), "Biometric prompt was null");
            return;
        }
        prompt.cancelAuthentication();
    }
}
