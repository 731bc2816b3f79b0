/*
 * Static accessors over PrefsStore for two boolean flags and one saved note, plus a check of
 * whether the device can authenticate with biometrics right now.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.biometric.BiometricManager;

import com.obrito.plugin.utility.SypiLog;

public abstract class BiometricHelper {

    public static void setBiometricOptIn(boolean optIn) {
        PrefsStore.edit2().putBoolean("sypi.fp.kkhhif", optIn).apply();
    }

    public static boolean getBiometricPromptSeen() {
        return PrefsStore.get().getBoolean("sypi.fp.mdiusc", false);
    }

    public static boolean isBiometricAvailable(Context context) {
        // Only BIOMETRIC_SUCCESS yields true. The cases below fall through on purpose, so no
        // hardware logs all three messages and unavailable hardware logs the last two before
        // returning false.
        int canAuthenticate = BiometricManager.from(context).canAuthenticate();
        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                SypiLog.i("Sypi", "App can authenticate using biometrics.");
                return true;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                SypiLog.i("Sypi", "No biometric features available on this device.");
                // Fall through

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                SypiLog.i("Sypi", "Biometric features are currently unavailable.");
                // Fall through

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                SypiLog.i("Sypi", "The user hasn't associated any biometric credentials with their account.");
                return false;

            default:
                return false;
        }
    }

    public static void setSavedNote(final String note) {
        SharedPreferences.Editor editor = PrefsStore.edit2();
        // A null or empty note removes the key instead of storing an empty string, so getSavedNote
        // then returns null.
        if (TextUtils.isEmpty(note)) {
            editor.remove("sypi.fp.yyjxmy").apply();
        } else {
            // Newlines are stored as '@', and getSavedNote turns every '@' back into a newline;
            // for example "a\nb" is stored as "a@b".
            String save = note.replace('\n', '@');
            editor.putString("sypi.fp.yyjxmy", save).apply();
        }
    }

    public static String getSavedNote() {
        String saved = PrefsStore.getString("sypi.fp.yyjxmy", null);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        return saved.replace('@', '\n');
    }

    public static boolean getBiometricOptIn() {
        return PrefsStore.get().getBoolean("sypi.fp.kkhhif", false);
    }

    public static void setBiometricPromptSeen(boolean seen) {
        PrefsStore.edit2().putBoolean("sypi.fp.mdiusc", seen).apply();
    }
}
