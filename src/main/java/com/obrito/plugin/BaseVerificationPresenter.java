/*
 * Drives an identity check form. It builds the eligibility view, encrypts what the user submits,
 * sends a subclass-built request on a background thread and routes the response on the UI thread.
 * Responses with status 300–399 are sent by their action to OTP delivery, a retry, a contact-us
 * dialog or a subclass hook; any other status tracks the message and shows an error. Subclasses
 * supply the flow name, view styling, phone list, OTP type, the two request builders, and the
 * reactions to retries, SSN and CVV errors and lockout dismissal.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpPresenter;
import com.obrito.plugin.otp.OtpVerifyPresenter;
import com.obrito.plugin.otp.OtpRequests;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseVerificationPresenter implements ViewFactory2, EligibilityView.EligibilityListener, OtpRequests.OtpCallback, EventBus.EventListener, CardBinder {

    public PlugInCore app;
    public WeakReference<EligibilityView> viewRef = new WeakReference<>(null);

    public BaseVerificationPresenter(PlugInCore app) {
        this.app = app;
    }

    public abstract OtpRequests.OtpRequestType getOtpConfig();

    public abstract List getPhoneList();

    public abstract void retryRequest(WalletApiResult response);

    public abstract String getFlowName();

    /**
     * Returns false by default, so every 3xx response goes through the action switch unless a
     * subclass overrides this.
     */
    public boolean hasUserId(WalletApiResult response) {
        return false;
    }

    /**
     * Handles only responses routed here by handleResponseError, which are those with status
     * 300–399. If hasUserId is true, the subclass gets the response and the action switch
     * is skipped.
     */
    private void handleError(WalletApiResult response) {
        if (hasUserId(response)) {
            retryRequest(response);
            return;
        }

        switch (response.getAction()) {
            case "delivery": {
                OtpPhoneAndDeliveryMethods methods = OtpRequests.parseDeliveryMethods(response);
                // The parsed methods open an OtpPresenter on the LOGIN target, with this presenter
                // as its callback.
                showDeliveryMethods(methods);
                break;
            }
            case "accountTransfer":
            case "registration_create":
            case "updatePassword": {
                retryRequest(response);
                break;
            }
            case "login": {
                routeSection(response);
                break;
            }
            case "ssn": {
                onSsnError();
                break;
            }
            case "cvv": {
                onCvvError();
                break;
            }
            default:
                // getMessageOr supplies the tracked label, with the fixed sentence as fallback
                // text. showError still receives the whole response.
                String error = response.getMessageOr("Sorry, we were unable to complete your request at this time. Please try again.");
                app.getPluginConfig().trackEvent(getNavigationName(), error).send();
                MessageDialogs.showError(response);
        }
    }

    public abstract void onSsnError();

    public abstract void onCvvError();

    private String getNavigationName() {
        // Example: a flow name "enroll" gives "enroll us". This is the section name used for error
        // tracking and for the contact-us dialog.
        return getFlowName() + " us";
    }

    @Override
    public EligibilityView createView(Context context) {
        // The new view is built before the old one is detached. Clearing the old view's listener
        // stops its callbacks from reaching this presenter.
        EligibilityView screen = newView(context);
        EligibilityView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener((EligibilityView.EligibilityListener) null);
        }
        viewRef = new WeakReference<>(screen);
        screen.setListener(this);
        screen.bind(app.getNetworkClient(), getViewState(), getPhoneList());
        // SOFT_INPUT_ADJUST_PAN | SOFT_INPUT_STATE_ALWAYS_HIDDEN
        PlugInCore.getActivityReference().getWindow().setSoftInputMode(35);
        // Registration happens on each createView call. onEvent reacts only to the lockout dismiss
        // key.
        EventBus.register(this);
        return screen;
    }

    public EligibilityView newView(Context context) {
        return new EligibilityView(context);
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public String getTitle() {
        try {
            EligibilityView.EligibilityStyle style = getViewState();
            return style.getHeaderStyle().getValue();
        } catch (Throwable e) {
            return "";
        }
    }

    public void trackCancel() {
        String navName = String.format("%s navigation", getFlowName());
        app.getPluginConfig().trackEvent(getFlowName(), navName, "tap cancel").send();
    }

    public abstract EligibilityView.EligibilityStyle getViewState();

    @Override
    public void onEvent(Object operation, final Object[] data) {
        if (operation == null) {
            return;
        }
        // This is the same key routeSection passes to showContactUsDialog.
        if (operation.equals("eligibility_lockout_dismiss")) {
            dismissLockout();
        }
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        toolbarControl.setNavigationIcon((Drawable) null);
        EligibilityView.EligibilityStyle style = getViewState();
        Toolbar toolbar = toolbarControl.getToolbar();
        style.getHeaderStyle().bindToolbar(toolbar);
    }

    public abstract void dismissLockout();

    public void onLockoutDismiss() {
        dismissLockout();
    }

    public abstract ApiRequest createAltRequest(String uid, String other);

    public abstract ApiRequest createRequest(String uid, String other);

    public final void routeSection(WalletApiResult response) {
        // A customer service phone in the response turns a login action into a contact-us dialog.
        // Without a phone, the subclass retries.
        if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
            MessageDialogs.showContactUsDialog(app.getPluginConfig(),getNavigationName(), response.getCustomerServicePhone(), response.getMessage(),"eligibility_lockout_dismiss");
        } else {
            retryRequest(response);
        }
    }

    @Override
    public void showOtpEntry(OtpPhoneAndDeliveryMethods methods, boolean resendHidden) {
        // Both OTP screens get this presenter as callback, the subclass phone list and the OTP
        // type, and both are opened on the LOGIN target.
        OtpVerifyPresenter presenter = new OtpVerifyPresenter(this, app, methods,resendHidden, getPhoneList(), getOtpConfig());
        app.getNavigator().navigateTo(NavigationTarget.LOGIN, presenter);
    }

    public void handleResponseError(WalletApiResult response) {
        // handleResponse forwards every callback response here, so this also serves responses that
        // are not errors. Loading is dismissed before any branch is taken.
        app.getNavigator().dismissLoading();
        int responseCode = response.getStatusCode();
        if (responseCode >= 300 && responseCode < 400) {
            handleError(response);
        } else {
            app.getPluginConfig().trackEvent(getNavigationName(), response.getMessageOr("Sorry, we were unable to complete your request at this time. Please try again.")).send();
            MessageDialogs.showError(response);
        }
    }

    @Override
    public void handleResponse(WalletApiResult response) {
        handleResponseError(response);
    }

    @Override
    public void showDeliveryMethods(OtpPhoneAndDeliveryMethods deliveryMethods) {
        OtpPresenter presenter = new OtpPresenter(this, app, deliveryMethods, getPhoneList(), getOtpConfig());
        app.getNavigator().navigateTo(NavigationTarget.LOGIN, presenter);
    }

    @Override
    public void onSubmit(String ssn, String zip, String dob, boolean international) {
        String navName = String.format("%s navigation", getFlowName());
        app.getPluginConfig().trackEvent(getFlowName(), navName, "tap continue").send();
        ViewAccessibility.hideCurrentKeyboard();
        // The screen flow is reset before any request is built or sent.
        app.getScreenFlow().reset();
        try {
            EncryptedIdStore stateStore = app.getStateStore();
            // The SSN is always encrypted with encryptValue. The second value goes through
            // encryptAlternate: ZIP code when not international, date of birth when international.
            String encryptedSsn = stateStore.encryptValue(ssn);
            final ApiRequest request;
            if (!international) {
                request = createRequest(encryptedSsn, stateStore.encryptAlternate(zip));
            } else {
                request = createAltRequest(encryptedSsn, stateStore.encryptAlternate(dob));
            }
            // The try covers only encryption and request building. The network call runs later on
            // a BackgroundExecutor thread, and its result is posted back to the UI thread for
            // handleResponseError.
            BackgroundExecutor.execute(() -> {
                WalletApiResult response = WalletApiResult.fromRequest(request);
                UiThreadUtil.post(() -> handleResponseError(response));
            });
        } catch (Exception ex) {
            // A failure in encryption or in building the request is logged and shown as a generic
            // error, and no request is sent.
            SypiLog.logStackTrace(ex);
            MessageDialogs.showGenericErrorWithAnalytics(app.getPluginConfig(),getFlowName());
        }
    }

    @Override
    public void onModeChanged(boolean international) {
        // Example: international true tracks "account address not in the us", swaps in the
        // date-of-birth layout, then sends "<flow> international" with value "1".
        String analytics = international ? "account address not in the us" : "account address in the us";
        String suffix = international ? "international" : "us";
        app.getPluginConfig().trackEvent(getFlowName(), analytics ,"tap").send();
        if (international) {
            viewRef.get().applyDobLayout(getViewState());
        } else {
            viewRef.get().applyZipLayout(getViewState());
        }
        app.getPluginConfig().trackEvent(String.format("%s %s", getFlowName(), suffix)).setValue("1").send();
    }

    @Override
    public void onCancel(String warningMessage, boolean formEmpty) {
        // The warning message and formEmpty flag are not used; a cancel always tracks the tap and
        // hands off to dismissLockout.
        trackCancel();
        dismissLockout();
    }
}
