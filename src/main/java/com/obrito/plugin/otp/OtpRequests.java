/*
 * Builds and sends the passcode API calls for each flow that uses a one-time passcode. Each
 * OtpRequestType carries two endpoint paths. requestDelivery sends the request path with the
 * chosen delivery mode and phone number, and submitCode sends the submit path with the entered
 * code; both return WalletApiResult.fromRequest. OtpCallback is what a flow implements to receive
 * results, and parseMethods turns a response's raw JSON into OtpPhoneAndDeliveryMethods.
 */
package com.obrito.plugin.otp;

import com.google.gson.Gson;
import com.obrito.plugin.Analytics;
import com.obrito.plugin.ApiRequest;
import com.obrito.plugin.WalletApiResult;

public abstract class OtpRequests {

    /**
     * Each constant pairs the path used to request a passcode with the path used to submit it;
     * requestDelivery and buildDeliveryRequest use the first, buildSubmitRequest uses the second.
     */
    public enum OtpRequestType {
        LOGIN("login_otp_request", "login_otp_submit"),
        DIGITAL_CARD("digital_card_otp_request", "digital_card_otp_submit"),
        CARD_HUB("virtual_token_otp_request", "virtual_token_otp_submit"),
        APPLY("credit_card_apply_otp_request", "credit_card_apply_otp_submit"),
        PREQUAL("prequal_otp_request", "prequal_otp_submit"),
        LOOKUP_USER("lookup_userid_otp_request", "lookup_userid_otp_submit"),
        PASSWORD_RESET("password_reset_otp_request", "password_reset_otp_submit"),
        REGISTRATION("user_registration_otp_request", "user_registration_otp_submit"),
        VIEW_EDIT_PROFILE("edit_profile_otp_request", "edit_profile_otp_submit"),
        UNFREEZE_ACCOUNT("credit_card_unfreeze_otp_request", "credit_card_unfreeze_otp_submit"),
        ADD_CARD_HOLDER("edit_auth_user_otp_request", "edit_auth_user_otp_submit"),
        LOST_STOLEN("report_lost_stolen_otp_request", "report_lost_stolen_otp_submit"),
        WALLETS("wallets_otp_request", "wallets_otp_submit");

        public final String requestPath;
        public final String submitPath;

        OtpRequestType(String requestPath, String submitPath) {
            this.requestPath = requestPath;
            this.submitPath = submitPath;
        }

        /**
         * Returns all thirteen constants in declaration order, in a new array on each call, so
         * callers cannot change a shared copy.
         */
        public static OtpRequestType[] supportedTypes() {
            return new OtpRequestType[]{LOGIN, DIGITAL_CARD, CARD_HUB, APPLY, PREQUAL, LOOKUP_USER,
                    PASSWORD_RESET, REGISTRATION, VIEW_EDIT_PROFILE, UNFREEZE_ACCOUNT,
                    ADD_CARD_HOLDER, LOST_STOLEN, WALLETS};
        }
    }

    public static WalletApiResult requestDelivery(OtpRequestType requestType,
                                                  String deliveryMethodId, String methodNumber) {

        ApiRequest request = buildDeliveryRequest(requestType, deliveryMethodId, methodNumber);

        // Only PREQUAL requests can be mocked, and only when Analytics reports the request side
        // mocked; the submit side has its own flag in submitCode.
        if (requestType.equals(OtpRequestType.PREQUAL) && Analytics.getInstance().isPrequalRequestMocked()) {
            request.addHeader("mock", "default");
        }

        return WalletApiResult.fromRequest(request);
    }

    public static ApiRequest buildDeliveryRequest(OtpRequestType requestType,
                                                  String deliveryMethodId, String methodNumber) {
        // The chosen delivery mode and the phone number are sent as the delivery_mode and
        // phone_number parameters; null arguments are passed on unchecked.
        ApiRequest request = new ApiRequest(requestType.requestPath);
        request.applyDefaults();
        request.addParam("delivery_mode", deliveryMethodId);
        request.addParam("phone_number", methodNumber);

        return request;
    }

    public static ApiRequest buildSubmitRequest(OtpRequestType requestType, String passcode) {
        ApiRequest request = new ApiRequest(requestType.submitPath);
        request.addParam("code", passcode);
        request.applyDefaults();

        // Registration submits get applyRegistration on top of the defaults; other types get only
        // the code and the defaults.
        if (requestType.equals(OtpRequestType.REGISTRATION)) {
            request.applyRegistration();
        }

        return request;
    }

    public static WalletApiResult submitCode(OtpRequestType requestType, String passcode) {
        ApiRequest request = buildSubmitRequest(requestType, passcode);

        if (requestType.equals(OtpRequestType.PREQUAL) && Analytics.getInstance().isPrequalSubmitMocked()) {
            request.addHeader("mock", "default");
        }

        return WalletApiResult.fromRequest(request);
    }

    public interface OtpCallback {
        void handleResponse(WalletApiResult payload);

        void showDeliveryMethods(OtpPhoneAndDeliveryMethods methods);

        void showOtpEntry(OtpPhoneAndDeliveryMethods methods, boolean resendHidden);

        /**
         * The defaults chain: getTitle falls back to getScreenTitle, which is empty, so a flow
         * that overrides only getScreenTitle changes both.
         */
        default String getTitle() { return getScreenTitle(); }

        default String getScreenTitle() { return ""; }

        default boolean isHandled(WalletApiResult response) {
            return false;
        }

        /**
         * Whether a redirect response is passed to {@link #handleResponse} as is.
         */
        default boolean isTerminal(WalletApiResult response) {
            return false;
        }

        default boolean isRedirect(WalletApiResult response) {
            // Any 3xx status counts as a redirect: 302 does, 400 does not. In OtpVerifyPresenter a
            // redirect is the success path.
            int code = response.getStatusCode();
            return code >= 300 && code < 400;
        }

        /**
         * onClose forwards to onCancelled, which does nothing by default, so closing has no effect
         * unless an implementer overrides one of them.
         */
        default void onClose() { onCancelled(); }

        default void onCancelled() {
        }

        default void onResponseReceived(WalletApiResult response) {
            handleResponse(response);
        }

        /**
         * shouldHandleError defaults to isHandled, which is false, so unless overridden no error
         * response is claimed by the callback.
         */
        default boolean shouldHandleError(WalletApiResult response) {
            return isHandled(response);
        }

        default String getTag() {
            return "";
        }
    }

    public static OtpPhoneAndDeliveryMethods parseDeliveryMethods(WalletApiResult response) {
        return parseMethods(response);
    }

    public static OtpPhoneAndDeliveryMethods parseMethods(WalletApiResult response) {
        // A new Gson parses the whole raw JSON of the response into OtpPhoneAndDeliveryMethods;
        // parseDeliveryMethods just delegates here.
        return new Gson().fromJson(response.getRawJson(),
                OtpPhoneAndDeliveryMethods.class);
    }
}
