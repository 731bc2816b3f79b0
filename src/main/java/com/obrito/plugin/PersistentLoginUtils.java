package com.obrito.plugin;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public abstract class PersistentLoginUtils {

    /**
     * @return true if persistent login enabled and tutorial hasn't yet been shown
     */
    public static boolean shouldShowTutorial() {
        boolean persistentLoginEnabled = isPersistentLoginEnabled();
        return persistentLoginEnabled && !isTutorialShown();
    }

    /**
     * check if remember me was checked during login
     *
     * @return if user allows remember
     */
    public static boolean isRememberMeSet() {
        return PrefsStore.get().getBoolean("", true);
    }

    /**
     * toggle remember me
     *
     * @param remember user input from login
     */
    public static void setRememberMe(boolean remember) {
        if (!isPersistentLoginEnabled()) return;
        PrefsStore.edit().putBoolean("", remember).commit();
    }

    /**
     * use config to determine if persistent login is enabled
     *
     * @return value of the config key
     */
    public static boolean isPersistentLoginEnabled() {
        return PlugInCore.getOrCreateInstance()
                .getNetworkClient()
                .getConfig()
                .getBoolean("persistentLogin", false);
    }

    /**
     * use shared preferences to determine if we've shown the tutorial already
     *
     * @return did show tutorial
     */
    public static boolean isTutorialShown() {
        if (!isPersistentLoginEnabled()) return false;
        return PrefsStore.get().getBoolean("fhsipo.sypi.login.tutorial", false);
    }

    /**
     * updates shared preferences to signal tutorial has been set
     *
     * @param value if tutorial was shown
     */
    public static void setTutorialShown(boolean value) {
        if (!isPersistentLoginEnabled()) return;
        PrefsStore.edit().putBoolean("fhsipo.sypi.login.tutorial", value).commit();
    }

    /**
     * according to the setting in shared preferences, allow device to be remembered
     *
     * @return should remember device
     */
    public static boolean shouldRememberLogin() {
        if (!isPersistentLoginEnabled()) return false;
        return isRememberMeSet();
    }

    /**
     * marks the tutorial as shown and shows it in a dialog
     */
    public static void showLoginTutorial() {
        setTutorialShown(true);
        MessageDialogs.showDialog(context ->
                new AlertDialog.Builder(PlugInCore.createThemedContext(context))
                        .setCancelable(false)
                        .setTitle(R.string.sypi_ps_login_tutorial_title)
                        .setMessage(R.string.sypi_ps_login_tutorial_message)
                        .setPositiveButton(R.string.sypi_ok, (dialog1, which) -> dialog1.dismiss())
                        .create()
        );
    }

    /**
     * configure and build the persistent login request
     *
     * @param user value sent as the user field
     * @return to submit persistent login request to backend
     */
    public static SyfRequest2 createPersistentLoginRequest(String user) {
        if (TextUtils.isEmpty(user)) throw new IllegalArgumentException();

        SyfRequest2 request = new SyfRequest2("login_persistent");
        request.addParam("user", user);
        request.withDeviceId();
        request.setAuthenticated(false);
        return request;
    }
}
