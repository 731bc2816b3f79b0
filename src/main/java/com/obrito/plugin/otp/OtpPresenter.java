/*
 * createView builds a delivery view bound to the phone numbers, delivery methods and extra
 * options, and keeps only a weak reference to it. Continue reads the chosen ids from the view,
 * runs the delivery request on a background executor and posts the result back. handleResponse
 * then gives the flow first chance at the result, and otherwise opens code entry on success codes
 * or shows an error dialog. Cancel, dismiss and close all track the tap and end at flow.onClose.
 * bindView sets the toolbar title only while active is true.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.BackgroundExecutor;
import com.obrito.plugin.CardBinder;
import com.obrito.plugin.MessageDialogs;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.ViewAccessibility;
import com.obrito.plugin.ToolbarController;
import com.obrito.plugin.ToolbarListener;
import com.obrito.plugin.ViewFactory2;
import com.obrito.plugin.WalletApiResult;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * OtpPresenter presents the Otp Delivery screen.  This screen is for the user to select
 * which phone number and method of delivery to use to send the OTP to.
 */
public class OtpPresenter implements OtpDeliveryView.OtpDeliveryListener, ViewFactory2, CardBinder,
        ToolbarListener
{
    public final PlugInCore sypi;
    public OtpPhoneAndDeliveryMethods methods;
    public final OtpRequests.OtpRequestType api;
    public final OtpRequests.OtpCallback flow;

    /**
     * A weak reference keeps the presenter from holding a discarded view alive. For this reason
     * handleResponse checks for null.
     */
    public WeakReference<OtpDeliveryView> viewRef;
    /**
     * This raw list is handed to the view's bind as it is. It is null when the four-argument
     * constructor is used.
     */
    public final List extraOptions;

    public boolean dismissing;
    public boolean active = true;

    public OtpPresenter(OtpRequests.OtpCallback flow,
                        PlugInCore sypi,
                        OtpPhoneAndDeliveryMethods methods,
                        OtpRequests.OtpRequestType api)
    {
        this(flow, sypi, methods, null, api);
    }

    public OtpPresenter(OtpRequests.OtpCallback flow,
                        PlugInCore sypi,
                        OtpPhoneAndDeliveryMethods methods,
                        List extraOptions,
                        OtpRequests.OtpRequestType api)
    {
        // Starting with an empty reference lets createView and getView call get() before any view
        // exists. getView returns null until createView runs.
        this.viewRef = new WeakReference<>(null);

        this.sypi = sypi;
        this.methods = methods;
        this.api = api;
        this.flow = flow;
        this.extraOptions = extraOptions;
    }

    @Override
    public OtpDeliveryView createView(Context context)
    {
        OtpDeliveryView view = new OtpDeliveryView(context);

        OtpDeliveryView oldView = viewRef.get();
        if(oldView != null)
        {
            // Detaching the old view's listener stops the replaced view from calling back into
            // this presenter.
            oldView.setListener((OtpDeliveryView.OtpDeliveryListener) null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.bind(sypi.getNetworstyleClient(),
                methods.getPhoneNumbers(), methods.getDeliveryMethods(),
                extraOptions);

        // Screen-state analytics are sent each time a view is created, not once per presenter.
        sypi.getPluginConfig().trackState("otp").send();
        return view;
    }

    @Override
    public boolean canDismiss()
    {
        return !dismissing;
    }

    @Override
    public void onContinue()
    {
        sypi.getPluginConfig().trackAction("otp","otp navigation","tap continue").send();
        sendOtpRequest();
    }

    @Override
    public void onHelp()
    {
        // This requires a live view from createView, because getView returns null once the view is
        // gone.
        String phone = getView().getPhoneNumber();
        sypi.getPluginConfig().trackAction("otp", "contact customer service", "tap call " + phone).send();
        ViewAccessibility.dialPhone(phone);
    }

    @Override
    public void onDismiss3()
    {
        // While onCancel runs from here, canDismiss reports false. The flag is cleared again
        // afterwards.
        dismissing = true;
        onCancel();
        dismissing = false;
    }

    public void onCancel()
    {
        sypi.getPluginConfig().trackAction("otp","otp navigation","tap cancel").send();
        ViewAccessibility.hideCurrentKeyboard();
        flow.onClose();
    }

    public final void sendOtpRequest()
    {
        // The ids are read before the hand-off, so the background task works only with plain
        // strings and never touches the view.
        String phoneId = getView().getPhoneNumberId();
        String deliveryMethodId = getView().getDeliveryMethodId();
        final OtpDeliveryView view = viewRef.get();
        // showLoading is paired with hideLoading in handleResponse, once the result comes back.
        view.showLoading();
        BackgroundExecutor.execute(() -> {
            // The request runs off the calling thread, and the result is posted back through
            // UiThreadUtil before handleResponse sees it.
            final WalletApiResult result = OtpRequests.requestDelivery(api, deliveryMethodId, phoneId);
            UiThreadUtil.post(() -> {
                handleResponse(result);
            });
        });
    }

    private void handleResponse(WalletApiResult result)
    {
        OtpDeliveryView view = viewRef.get();
        // If the view has been collected in the meantime, the result is dropped, with no loading
        // to hide and no dialog.
        if(view == null) {
            return;
        }
        view.hideLoading();

        // When the flow reports that it handled the result, this presenter does nothing more with
        // it.
        if(flow.isHandled(result))
        {
            return;
        }

        try
        {
            switch(result.getCode())
            {
                case "300":
                case "200":
                    // Resend is hidden unless the raw JSON has otp_request_retries_allowed set to
                    // true. For example, a missing key reads as false, so resendHidden becomes
                    // true.
                    boolean resendHidden = !JsonTool.getBoolean(result.getRawJson(), "otp_request_retries_allowed", false);
                    flow.showOtpEntry(methods, resendHidden);
                    return;

                case "400":
                    showError(result.getMessage());
                    return;
            }
        }
        catch(Exception e)
        {
            // Any code other than 200, 300 or 400 leads to the generic message below, and so does
            // an exception such as a null code, which makes the String switch throw.
            SypiLog.logStackTrace(e);
        }

        showError("Sorry, we were unable to complete your request at this time. Please try again.");
    }

    private void showError(String message)
    {
        MessageDialogs.showMessageWithAnalytics(sypi.getPluginConfig(), "otp" ,message);
    }

    public final OtpDeliveryView getView()
    {
        return viewRef.get();
    }

    @Override
    public boolean isLoading()
    {
        // Always false: the view's own showLoading and hideLoading track the request instead.
        return false;
    }

    public void onClose()
    {
        onCancel();
    }

    @Override
    public void bindView(ToolbarController toolbar)
    {
        // An inactive presenter leaves the toolbar untouched. setActive switches this on and off.
        if (!active) { return; }

        toolbar.setNavigationIcon((Drawable) null);
        final String screenTitle = flow.getScreenTitle();

        // The flow's screen title is announced when it is non-empty. Otherwise the text stored
        // under otp, delivery, screenTitle is used.
        toolbar.setTitleAndAnnounce(flow.getTitle(),
                TextUtils.isEmpty(screenTitle) ?
                        sypi.getNetworstyleClient().getText("otp", "delivery", "screenTitle").asString() :
                        screenTitle);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
}
