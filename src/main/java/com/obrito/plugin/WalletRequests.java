/*
 * Static factories for wallet requests. The risk, SSN and CVV builders only create SyfRequest2
 * objects for the caller to send. The account-info and pass factories pass their request to
 * WalletApiResult.fromRequest and wrap the result. Every request enables the profile id.
 */
package com.obrito.plugin;

import java.security.SecureRandom;
import java.util.Random;

public abstract class WalletRequests {
    /**
     * Adds the profile id and a device fingerprint; there are no other parameters.
     */
    public static SyfRequest2 createRiskEvaluationRequest() {
        SyfRequest2 request = new SyfRequest2("wallets_evaluate_risk");
        request.enableProfileId();
        request.addFingerprint();
        return request;
    }

    /**
     * Shares its endpoint with createCvvEligibilityRequest; the two differ only in their parameter
     * pair.
     */
    public static SyfRequest2 createSsnEligibilityRequest(String ssnLast4, String zipCode) {
        SyfRequest2 request = new SyfRequest2("wallets_eligibility");
        request.enableProfileId();
        request.addParam("ssn", ssnLast4);
        request.addParam("zip_code", zipCode);
        return request;
    }

    public static SyfRequest2 createCvvEligibilityRequest(String cvv, String dob) {
        SyfRequest2 request = new SyfRequest2("wallets_eligibility");
        request.enableProfileId();
        request.addParam("cvv", cvv);
        request.addParam("dob", dob);
        return request;
    }

    /**
     * Wraps the response in CardPaymentResult, which is where getWalletInfo later reads the
     * network, name and last four digits.
     */
    public static CardPaymentResult createAccountInfoRequest() {
        SyfRequest2 request = new SyfRequest2("wallet_account_info");
        request.enableProfileId();

        WalletApiResult response = WalletApiResult.fromRequest(request);
        return new CardPaymentResult(response);
    }

    /**
     * Draws 6 characters with SecureRandom from 36 symbols, digits and capital letters, giving
     * 36^6 = 2,176,782,336 possible values, e.g. "7QK2ZA".
     */
    public static String generateNonce() {
        String letters = "0123456789" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder builder = new StringBuilder(6);
        Random random = new SecureRandom();

        for (int i = 0; i < 6; i++) {
            char c = letters.charAt(random.nextInt(letters.length()));
            builder.append(c);
        }

        return builder.toString();
    }

    /**
     * A fresh nonce is made on each call and sent with the issuer pass and a fixed country of
     * "US".
     */
    public static IdiResponseWrapper createIdiPassRequest(String issuerPass) {
        SyfRequest2 request = new SyfRequest2("get_wallets_idi_pass");
        request.enableProfileId();
        request.addParameter("issuer_nonce", generateNonce());
        request.addParameter("issuer_app_pass", issuerPass);
        request.addParameter("country", "US");

        WalletApiResult response = WalletApiResult.fromRequest(request);
        return new IdiResponseWrapper(response);
    }
}
