/*
 * Drives the passcode entry screen. It creates OtpVerifyView, submits the typed code on a
 * background thread, and routes the response back through an OtpRequests.OtpCallback supplied by
 * the owning flow. handleResponse treats a 3xx result as success and passes it to routeResponse,
 * which may still send the user back to delivery selection or show an error. Results the callback
 * claims are left to it, and all others show a message or a contact dialog. The menu-state
 * StringCollector is enabled in createView and disabled on a response, a cancel or a help tap.
 */
package com.obrito.plugin.otp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.ActivityResultDispatcher;
import com.obrito.plugin.BackgroundExecutor;
import com.obrito.plugin.CardBinder;
import com.obrito.plugin.MessageDialogs;
import com.obrito.plugin.EventBus;
import com.obrito.plugin.MessageDialogFragment;
import com.obrito.plugin.MetricsTracker;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.ViewAccessibility;
import com.obrito.plugin.StringCollector;
import com.obrito.plugin.SynchronyPlugInActivity;
import com.obrito.plugin.ToolbarController;
import com.obrito.plugin.ToolbarListener;
import com.obrito.plugin.ViewFactory2;
import com.obrito.plugin.WalletApiResult;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class OtpVerifyPresenter implements ViewFactory2, OtpVerifyView.OtpActionListener, EventBus.EventListener,
        CardBinder, ToolbarListener, ActivityResultDispatcher.ActivityResultListener {

    public static final String TAG = "d";

    /**
     * A weak reference keeps the presenter from holding a discarded view alive, so getView may
     * return null.
     */
    public WeakReference viewRef = new WeakReference<>(null);

    /**
     * When false, bindView leaves the toolbar untouched.
     */
    public boolean active = true;
    /**
     * True only while onDismiss runs cancel, so canDismiss reports false during that call.
     */
    public boolean dismissing;

    public final OtpPhoneAndDeliveryMethods methods;
    public final OtpRequests.OtpCallback callback;
    public final boolean resendHidden;
    public final OtpRequests.OtpRequestType requestType;
    /**
     * Passed to the view's bind; the shorter constructor supplies null.
     */
    public final List extraOptions;
    public StringCollector collector;
    public PlugInCore appContext;

    public OtpVerifyPresenter(OtpRequests.OtpCallback callback, PlugInCore appContext, OtpPhoneAndDeliveryMethods methods, boolean resendHidden, OtpRequests.OtpRequestType requestType) {
        this(callback, appContext, methods, resendHidden, null, requestType);
    }

    public OtpVerifyPresenter(OtpRequests.OtpCallback callback, PlugInCore appContext, OtpPhoneAndDeliveryMethods methods, boolean resendHidden, List extraOptions, OtpRequests.OtpRequestType requestType) {
        this.appContext = appContext;
        this.callback = callback;
        this.methods = methods;
        this.resendHidden = resendHidden;
        this.requestType = requestType;
        this.extraOptions = extraOptions;
        this.collector = appContext.getMenuState();
        // Registering lets onEvent receive the "otp_verify_dismiss" tag raised from the contact
        // dialog.
        EventBus.register(this);
    }

    @Override
    public OtpVerifyView createView(Context context) {
        // Registers for activity results so the SMS consent result reaches onActivityResult.
        appContext.getBundleHelper().setListener(this);

        OtpVerifyView current = (OtpVerifyView) viewRef.get();
        // The previous view is detached first so its buttons can no longer call into this
        // presenter.
        if (current != null) {
            current.setListener(null);
        }

        OtpVerifyView view = new OtpVerifyView(context);
        view.bind(appContext.getNetworkClient(), extraOptions);
        view.setIsResendLinkVisible(!resendHidden);
        view.setListener(this);
        this.viewRef = new WeakReference<>(view);

        appContext.getPluginConfig().newScreenEvent("otp passcode").send();

        // A null sender asks for consent on a matching SMS from any sender; the result arrives
        // through onActivityResult.
        SmsRetriever.getClient(context).startSmsUserConsent(null);

        collector.setEnabled(true);

        return view;
    }

    public void handleResponse(WalletApiResult response) {

        // Disabled before the view check, so the collector is turned off even when the view is
        // already gone.
        collector.setEnabled(false);

        OtpVerifyView view = getView();
        if (view == null) {
            return;
        }

        view.hideLoading();

        try {
            if (callback.isRedirect(response)) {
                // On success the response's allowed_sections array is added to the collector
                // before routing.
                collector.addAllItems(JsonTool.getJsonArray(response.getRawJson(), "allowed_sections"));
                routeResponse(response);
            } else if (callback.isHandled(response)) {
                // When the callback claims the response, nothing more happens here.
                return;
            } else {
                handleFailure(response);
            }
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
            MessageDialogs.showGenericErrorWithAnalytics(appContext.getPluginConfig(), "otp passcode");
        }
    }

    public void handleFailure(WalletApiResult response) {
        // Without a customer service phone only the message dialog appears; with one, the contact
        // dialog shows the number and the message.
        if (TextUtils.isEmpty(response.getCustomerServicePhone())) {
            showMessage(response.getMessage());
        } else {
            showContactDialog(response);
        }
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean canDismiss() {
        return !dismissing;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onCancel() {
        cancel();
    }

    private void cancel() {

        collector.setEnabled(false);

        appContext.getPluginConfig().newEventWithLabels("otp", "otp navigation", "tap cancel").send();

        ViewAccessibility.hideKeyboardFor(getView());

        callback.onClose();
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        if (!active) {
            return;
        }

        toolbar.setNavigationIcon((Drawable) null);
        String toolbarTitle = callback.getScreenTitle();

        // An empty title from the callback falls back to the otp/passcode screenTitle content.
        if (TextUtils.isEmpty(toolbarTitle)) {
            toolbarTitle = appContext.getNetworkClient()
                    .getContent("otp", "passcode", "screenTitle").getText();
        }

        toolbar.setTitleAndAnnounce(callback.getTitle(), toolbarTitle);
    }

    @Override
    public void onVerify() {
        appContext.getPluginConfig().newEventWithLabels("otp", "passcode submit", "tap").send();

        OtpVerifyView view = (OtpVerifyView) viewRef.get();
        String code = view.getOtpInput();

        // An empty code sends nothing and leaves the view interactive, since loading was not shown
        // yet.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        ViewAccessibility.hideKeyboardFrom(view);
        view.showLoading();

        // The value submitted is the state store's transform of the typed code, not the raw input.
        String finalCode = appContext.getStateStore().transform(code);

        // The network call runs off the main thread, and the result is posted back because
        // handleResponse changes views.
        BackgroundExecutor.execute(() -> {
            WalletApiResult response = OtpRequests.submitCode(requestType, finalCode);
            UiThreadUtil.post(() -> {
                handleResponse(response);
            });
        });
    }

    @Override
    public void onHelp() {

        this.collector.setEnabled(false);

        appContext.getPluginConfig().newEventWithLabels("otp", "get new otp code", "tap").send();

        ViewAccessibility.hideKeyboardFor(getView());

        // Sends the flow back to delivery selection with the same methods the screen was opened
        // with.
        callback.showDeliveryMethods(methods);
    }

    public void showContactDialog(WalletApiResult response) {
        MessageDialogs.showContactUsDialog(appContext.getPluginConfig(), "otp passcode",
                response.getCustomerServicePhone(), response.getMessage(), "otp_verify_dismiss");
    }

    @Override
    public void onDismiss() {
        // The flag is set only around cancel, so canDismiss is false just while the close is
        // processed.
        dismissing = true;
        cancel();
        dismissing = false;
    }

    @Override
    public void onEvent(Object tag, Object[] arguments) {
        if (tag == null) {
            return;
        }

        // This tag matches the one passed to showContactUsDialog, so dismissing that dialog closes
        // the passcode flow.
        if (tag.equals("otp_verify_dismiss")) {
            ViewAccessibility.hideKeyboard();
            callback.onClose();
        }
    }

    public OtpVerifyView getView() {
        return (OtpVerifyView) viewRef.get();
    }

    private void routeResponse(WalletApiResult response) {
        // Terminal responses go straight to the callback. Otherwise the action decides: "delivery"
        // (any case) returns to delivery selection and shows the message, "login" is treated as a
        // failure, and anything else goes to the callback.
        if (callback.isTerminal(response)) {
            callback.handleResponse(response);
            return;
        }

        String action = response.getAction();

        if ("delivery".equalsIgnoreCase(action)) {
            callback.showDeliveryMethods(methods);
            showMessage(response.getMessage());
        } else if ("login".equalsIgnoreCase(action)) {
            handleFailure(response);
        } else {
            callback.handleResponse(response);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        OtpVerifyView view = (OtpVerifyView) viewRef.get();
        if (view == null) {
            return;
        }

        // Results for other request codes are ignored.
        if (SynchronyPlugInActivity.SMS_CONSENT_REQUEST != requestCode) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            String smsMessage = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            // Four digits are extracted from the SMS body and placed into the input after a
            // one-second delay; the user still has to tap verify.
            String extractedMessage = ViewAccessibility.extractFourDigits(smsMessage);

            UiThreadUtil.postDelayed(() -> {
                view.setOtpInputText(extractedMessage);
            }, 1000L);

        } else {
            SypiLog.w(TAG, "SMS user consent wasn't successful");
        }
    }

    public final void showMessage(String message) {
        // A one-button OK dialog, shown under the alert class's simple name, whose analytics come
        // from OtpIncorrectPasscodeAlert.
        MessageDialogFragment dialog = new MessageDialogFragment.MessageDialogBuilder(message, "OK")
                .bindArguments(new OtpIncorrectPasscodeAlert());
        appContext.getDataCleaner().show(dialog, OtpIncorrectPasscodeAlert.class.getSimpleName());
    }

    /**
     * Logs an error alert with the dialog's message when the alert appears and a tap event when OK
     * is pressed.
     */
    public static class OtpIncorrectPasscodeAlert extends MessageDialogFragment {
        @Override
        public void trackPositive(MetricsTracker tracker) {
            tracker.newEventWithLabels("otp", "otp incorrect passcode alert", "tap ok").send();
        }

        @Override
        public void trackShown(MetricsTracker tracker) {
            tracker.newErrorAlert("otp passcode", getMessage()).send();
        }
    }
}
