/*
 * Runs an authentication check through the Authenticator and builds the requests that depend on
 * its outcome. isPayfoneAvailable creates the Authenticator on first use and clears
 * payfoneEligible. checkEligibility then runs the authentication and sets that flag when the
 * response's action is payfoneEligibility, and buildLastFourSsnRequest returns a request only once
 * the flag is set or in mock mode. During authentication, the Authenticator calls handleStartStep
 * and handleFinishStep, which fetch a redirect URL and auth data through requests carrying the
 * carrier header. Most methods synchronize on this instance.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.AuthConfig;
import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.Authenticator;
import com.torrinix.sdk.mobileauth.AuthenticatorBuilder;
import com.torrinix.sdk.mobileauth.process.FinishStep;
import com.torrinix.sdk.mobileauth.process.StartStep;
import com.obrito.plugin.utility.SypiLog;

import java.util.concurrent.TimeUnit;

public class WalletEligibilityManager {
    public final PlugInCore session;
    public final String carrier;
    public Authenticator authenticator;
    /**
     * Set only by checkEligibility and cleared by each isPayfoneAvailable call.
     */
    public boolean payfoneEligible = false;

    public WalletEligibilityManager(PlugInCore session) {
        // A null session is rejected here because the carrier is read from it at once.
        if(session == null) {
            throw new IllegalArgumentException("arguments can not be null");
        }
        this.session = session;
        carrier     = session.getPreFillManager().getCarrier();
    }

    public SyfRequest2 buildLastFourSsnRequest(String lastFourSsn) {
        synchronized (this) {
            // && binds tighter than ||, so mock mode alone builds the request, even with an empty
            // SSN. Otherwise null is returned, and the caller must handle it.
            if (payfoneEligible && !TextUtils.isEmpty(lastFourSsn) || Analytics.getInstance().isMock()) {
                final SyfRequest2 request = buildPayfoneRequest("pf_last_four_ssn");
                request.addParam("last_four_ssn", lastFourSsn);
                request.addParam("opt_out_prefill", false);
                request.prepare();

                if (Analytics.getInstance().isMock()) {
                    request.addHeader("mock", "default");
                }
                return request;
            } else {
                return null;
            }
        }
    }

    /**
     * Uses the same endpoint as the SSN request, with opt_out_prefill true and no eligibility
     * check.
     */
    public final SyfRequest2 buildOptOutRequest() {
        final SyfRequest2 request = buildPayfoneRequest("pf_last_four_ssn");
        request.addParam("opt_out_prefill", true);
        return request;
    }

    /**
     * Returns false only when isAuthenticationPossible throws AuthProcessException. Either way the
     * eligibility flag has been cleared, so checkEligibility must run again to set it.
     */
    public boolean isPayfoneAvailable(){
        synchronized (this) {
            if (authenticator == null) {
                authenticator = createAuthenticator();
            }

            try {
                payfoneEligible = false;
                authenticator.isAuthenticationPossible();
            } catch (AuthProcessException apex) {
                return false;
            }
            return true;
        }
    }

    /**
     * Does nothing until isPayfoneAvailable has created the authenticator. Any failure, including
     * a response that is not a JsonObject, is logged and leaves the flag unchanged.
     */
    public synchronized void checkEligibility() {
        if(authenticator == null) { return; }
        try {
            final JsonObject authData = (JsonObject) authenticator.authenticate();
            final WalletApiResult apiResult = new WalletApiResult(authData);
            if ("payfoneEligibility".equalsIgnoreCase(apiResult.getAction())) {
                payfoneEligible = true;
            }

        } catch (Throwable tr) {
            SypiLog.logStackTrace(tr);
        }
    }

    public void optOut() {
        buildOptOutRequest().enqueue();
    }

    public void release() {
    }

    public boolean isPayfoneEnabled() {
        return session.getNetworkClient().getConfig().getBoolean("applyPayfone", false);
    }

    public final SyfRequest2 buildPayfoneRequest(String endpoint) {
        final SyfRequest2 request = session.createRequest(endpoint);
        request.addHeader("carrier", carrier);
        return request;
    }

    /**
     * Returns null when there is no user_info object. The ssn entry goes to setDigitsValue and
     * postal_code to setZipCode.
     */
    public ApplyFormData parseUserInfo(JsonObject jsonObject) {
        synchronized (this) {
            JsonObject jso = JsonTool.getJsonObject(jsonObject, "user_info");
            if (jso != null) {
                ApplyFormData user = new ApplyFormData();
                user.setFirstName(JsonTool.getStringOrEmpty(jso, "first_name"));
                user.setLastName(JsonTool.getStringOrEmpty(jso, "last_name"));
                user.setAddress1(JsonTool.getStringOrEmpty(jso, "address1"));
                user.setAddress2(JsonTool.getStringOrEmpty(jso, "address2"));
                user.setCity(JsonTool.getStringOrEmpty(jso, "city"));
                user.setState(JsonTool.getStringOrEmpty(jso, "state"));
                user.setZipCode(JsonTool.getStringOrEmpty(jso, "postal_code"));
                user.setPrimaryPhone(JsonTool.getStringOrEmpty(jso, "phone_number"));
                user.setDigitsValue(JsonTool.getStringOrEmpty(jso, "ssn"));
                user.setEmailAddress(JsonTool.getStringOrEmpty(jso, "email_address"));
                return user;
            }
            return null;
        }
    }

    public final Authenticator createAuthenticator() {
        // 8 seconds is 8000 ms, used for both the blocking and the connection timeout.
        int millis = (int) TimeUnit.SECONDS.toMillis(8);

        AuthConfig cfg = AuthConfig.builder()
                .blockingTimeout(millis)
                .connectionTimeout(millis)
                .build();

        return AuthenticatorBuilder.builder(session.getAppContext(), cfg)
                .withCustomStartStep((startInput, authenticationContext) -> handleStartStep(startInput))
                .withCustomFinishStep((FinishStep<Object>) (finishInput, authenticationContext) -> handleFinishStep(finishInput))
                .build();
    }

    /**
     * Requests the redirect URL and sends the device IP. An empty URL or any exception completes
     * the result exceptionally instead of throwing, so the Authenticator receives the failure.
     */
    public final synchronized AsyncResult handleStartStep(StartStep.Input startInput) {
        try {
            final SyfRequest2 request = buildPayfoneRequest("pf_target_url");
            request.prepare();
            request.addParam("cellular_device_ip", startInput.getDeviceDescriptor().getIp());

            final String url = JsonTool.getStringOrNull(request.getJson(), "redirect_target_url");
            if (TextUtils.isEmpty(url)) {
                return AsyncResult.completedExceptionally(new FetchException("Empty redirect url"));
            } else {
                return AsyncResult.completed(url);
            }
        } catch (Exception ex) {
            return AsyncResult.completedExceptionally(ex);
        }
    }

    /**
     * Sends the VFP value from the finish input and completes with the response JSON. Any
     * exception completes the result exceptionally.
     */
    public final synchronized AsyncResult handleFinishStep(FinishStep.Input finishInput) {
        try {
            final SyfRequest2 request = buildPayfoneRequest("pf_auth_data");
            request.prepare();
            request.addParam("VFP", finishInput.getVfp());

            return AsyncResult.completed(request.getJson());
        } catch (Exception ex) {
            return AsyncResult.completedExceptionally(ex);
        }
    }
}
