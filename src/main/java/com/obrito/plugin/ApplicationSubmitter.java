/*
 * Submits a prefilled credit application and routes the server's decision. submit reads the member
 * data from the prefill manager, encrypts its digits value, builds the request and hands it to a
 * background thread. There, parseAndHandle executes the request and passes the result to
 * handleResult. handleResult sends null, unparsed, 400 and 500–504 results to the registered
 * ResultListener. Otherwise it pushes the decision into the prefill manager and, by status, starts
 * the OTP flow, shows an approval or decision screen, or falls back to the listener. The OTP
 * callback feeds its responses back into handleResult, so the same routing runs after OTP.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpPresenter;
import com.obrito.plugin.otp.OtpVerifyPresenter;
import com.obrito.plugin.otp.OtpRequests;
import com.obrito.plugin.utility.SypiLog;

/**
 * Application submitter send all pre-filled data to the server for final decision.
 * After decision handle different types of response.
 */
public class ApplicationSubmitter {
    public final PlugInCore app;

    /**
     * Prefill manager: it supplies and clears the member data and receives every parsed decision
     * before routing.
     */
    public final ApplyController applicationState;
    public final EncryptedIdStore cipher;
    /**
     * Built once in the constructor; it handles the DELIVERY case and re-enters handleResult after
     * OTP.
     */
    public LoginController.OtpListener otpListener;
    /**
     * Stays unset until setListener is given a non-null value; handleResult calls it on its error
     * and fallback paths.
     */
    public ResultListener listener;

    /**
     * Creates an instance of the application submitter.
     * @param plugInCore app instance
     */
    public ApplicationSubmitter(PlugInCore plugInCore) {
        this.app = plugInCore;
        this.applicationState = plugInCore.getPreFillManager();
        this.otpListener = createOtpCallback();
        this.cipher = plugInCore.getStateStore();
    }

    public interface ResultListener {
        void onResult(WalletApiResult result);

        /**
         * Defaults to onResult, so implementers that don't override it get errors through the same
         * method.
         */
        default void onError(WalletApiResult result) {
            onResult(result);
        }
    }

    /**
     * Submits the application in the background.
     */
    public void submit() {
        // Push form state into the apply story
        final ApplyFormData formData = applicationState.getMemberData();
        // adjust member type accordingly, from member data
        applicationState.updateMemberType(formData);

        String hash;
        try {
            // Any failure while encrypting is logged and replaced by an empty hash, so the
            // submission still goes ahead.
            hash = cipher.encryptValue(formData.getDigitsValue());
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
            hash = "";
        }

        final ApiRequest request = ApplyRequests.buildCreditCardApplyRequest(
                formData,
                app.getPreFillManager().getCarrierName(),
                hash);

        // Only executing the request and routing its result run off the caller's thread; the
        // request itself is already built here.
        BackgroundExecutor.run(() -> parseAndHandle(request, formData));
    }

    public final void handleResult(final WalletApiResult walletApiResult, final ApplyFormData formData) {

        // A null result occurs when executing the request threw in parseAndHandle; it is still
        // handed to the listener.
        if (null == walletApiResult || null == walletApiResult.getRawJson()) {
            listener.onResult(walletApiResult);
            return;
        }

        final String statusCode = walletApiResult.getCode();

        if (null == walletApiResult.getRawJson()) {
            listener.onResult(walletApiResult);
            return;
        }

        // bad request and server errors go to the listener
        if ("400" .equalsIgnoreCase(statusCode) || isServerError(walletApiResult.getStatusCode())) {
            listener.onResult(walletApiResult);
            return;
        }

        // Every screen pushed below first pops the APPLY section back to its root; the DELIVERY
        // and default cases leave this builder unused.
        final OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder()
                .addPopToRoot(NavigationTarget.APPLY);

        final ApprovalResult approval = new ApprovalResult(walletApiResult, formData);

        // These three updates run for every decision that reaches this point, before its status is
        // inspected.
        applicationState.dispatchSdpData(approval.getSdp2());

        applicationState.notifyDecision(approval);

        applicationState.updateBanner(approval);

        // show otp flow if any delivery methods
        switch (approval.getStatus()) {
            case DELIVERY:
                // Shows the delivery-method screen instead; nothing from the builder is navigated.
                otpListener.onOtpResponse(walletApiResult);
                return;

            case APPROVAL:
                // The local formData still holds the submitted data after the stored copy is
                // cleared, so its digits value can still be passed on as the source tag.
                applicationState.setMemberData(null);
                applicationState.clearDataSharePref();
                final String sourceTag = formData.getDigitsValue();

                final ApplyApprovedPresenter presenter = new ApplyApprovedPresenter(app, approval);
                presenter.setSourceTag(sourceTag);

                builder.addToViewControl(NavigationTarget.APPLY, presenter);

                app.getNavigationController().navigate(builder.build());
                break;

            // All three outcomes share one decision screen and clear the stored data just as
            // approval does.
            case FRAUD:
            case DECLINED:
            case REFERRED:
                applicationState.setMemberData(null);
                applicationState.clearDataSharePref();

                builder.addToViewControl(NavigationTarget.APPLY,
                        new CreditDecisionPresenter(app, approval));

                app.getNavigationController().navigate(builder.build());
                break;

            default:
                listener.onResult(walletApiResult);
                break;
        }
    }

    /**
     * Entry point for the background task; if executing the request throws, handleResult receives
     * null.
     */
    public final void parseAndHandle(ApiRequest syfRequest, ApplyFormData formData) {
        WalletApiResult result = null;


        try {
            result = WalletApiResult.fromRequest(syfRequest);
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        }

        handleResult(result, formData);
    }

    /**
     * A null listener is ignored and the previous one is kept.
     */
    public void setListener(ResultListener listener) {
        if (null != listener) {
            this.listener = listener;
        }
    }

    public LoginController.OtpListener createOtpCallback() {
        return new LoginController.OtpListener() {
            @Override
            public String getTag() {
                return "";
            }

            @Override
            public void showOtpEntry(OtpPhoneAndDeliveryMethods options, boolean resendHidden) {
                app.getNavigationController().showInSection(NavigationTarget.APPLY,
                        new OtpVerifyPresenter(this, app, options, resendHidden,
                        OtpRequests.OtpRequestType.APPLY));
            }

            @Override
            public void onOtpResponse(WalletApiResult result) {

                final OtpPhoneAndDeliveryMethods parsed = OtpRequests.parseMethods(result);

                app.getNavigationController().showInSection(NavigationTarget.APPLY,
                        new OtpPresenter(this, app, parsed,
                                OtpRequests.OtpRequestType.APPLY));

                // also hide loading screen
                UiThreadUtil.postDelayed(() -> app.getNavigationController().hideLoading(), 100);
            }

            @Override
            public void showDeliveryMethods(OtpPhoneAndDeliveryMethods options) {
                app.getNavigationController().showInSection(NavigationTarget.APPLY,
                        new OtpPresenter(this, app, options, OtpRequests.OtpRequestType.APPLY));
            }

            @Override
            public void handleResponse(WalletApiResult walletApiResult) {
                // Member data is read when the OTP response arrives, not when submit ran, and is
                // then routed on a background thread like a first submission.
                final ApplyFormData memberData = applicationState.getMemberData();
                BackgroundExecutor.run(() -> ApplicationSubmitter.this.handleResult(walletApiResult, memberData));
            }

            @Override
            public void onCancelled() {
                // handle cancel
                app.getPreFillManager().setMemberData(null);
                // show login
                final OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder();
                // Cancelling drops the stored member data, pops APPLY to its root and shows the
                // LOGIN section.
                builder.addPopToRoot(NavigationTarget.APPLY)
                        .addToSection(NavigationTarget.LOGIN);

                app.getNavigationController().navigate(builder.build());
            }
        };
    }

    public boolean isServerError(int code) {
        // Inclusive range: 503 gives true, while 499 and 505 give false.
        return code >= Integer.valueOf("500") && code <= Integer.valueOf("504");
    }
}
