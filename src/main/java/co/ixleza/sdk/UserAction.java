/*
 * User actions, each carrying a fixed value string kept exactly as written, mixed casing included.
 */
package co.ixleza.sdk;

public enum UserAction {
    SIGN_UP("signUp"),
    LOGGED_IN("LoggedIn"),
    SMS_CLICK("sms_clickthrough"),
    EMAIL_CLICK("ibx_clickthrough");

    private final String value;

    UserAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
