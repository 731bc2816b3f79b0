/*
 * Tracks one account's automatic-payment state: whether the user may enroll or change it, the
 * current AutoPay record, a load status, and a local copy of the terms document. loadAutoPay runs
 * the eligibility request, and the autopay request only when eligible. It then swaps the results
 * in under the object lock and dispatches AUTOMATIC_PAYMENT through the host. enroll and
 * clearEnrollment change that state locally and dispatch the same event. The terms path runs
 * fetchTerms, then sendTermsRequest, then writeTermsFile, which saves the response to app storage
 * and dispatches AUTOPAYMENT_TERMS. Methods that use eligibility without a null check need a
 * completed load first.
 */
package com.obrito.plugin;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.obrito.plugin.model.AutoPay;
import com.obrito.plugin.utility.SypiLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import kotlin.io.ByteStreamsKt;

/**
 * Manage details of the {@link AutoPay} account.
 */
@SuppressWarnings("WeakerAccess")
public class AutoPayManager {

    public final PlugInCore host;
    /**
     * Goes from NOT_STARTED to LOADING in loadAutoPay, then to LOAD_SUCCEED or LOAD_FAILED; enroll
     * and clearEnrollment set LOAD_SUCCEED directly.
     */
    public LoadState loadStatus = LoadState.NOT_STARTED;
    public AutoPay autoPay;
    public EnrollmentStatus eligibility;
    public Uri termsUri;

    public AutoPayManager(PlugInCore accountManager) {
        this.host = accountManager;
    }

    /**
     * Returns to the state before any load and dispatches no event, so listeners are not told.
     */
    public synchronized void reset() {
        loadStatus = LoadState.NOT_STARTED;
        autoPay = null;
        eligibility = null;
        termsUri = null;
    }

    public synchronized AutoPay getAutoPay() {
        return new AutoPay(autoPay);
    }

    /**
     * Blocking: it makes up to two network calls on the calling thread, which is why
     * refreshIfEnabled posts it to the host's background thread.
     */
    public void loadAutoPay() {

        // reset the autopay
        synchronized (this) {
            // Cleared under the lock first so readers see LOADING with no old record while the
            // requests run outside the lock.
            loadStatus = LoadState.LOADING;
            autoPay = null;
            eligibility = null;
        }

        // check for any autopay status
        // only if eligible...
        EnrollmentStatus enrollmentStatus = fetchEligibility();
        AutoPay autopay = null;
        if (enrollmentStatus.isEnrollmentEligible()) {
            SyfRequest2 request = new SyfRequest2("autopay_get");
            WalletApiResult apiResult = WalletApiResult.fromRequest(request);
            JsonObject json = apiResult.getRawJson();
            // Only a non-null body whose code is the string "200" (compared ignoring case) yields
            // a record; any other result leaves autopay null.
            if (json != null && "200".equalsIgnoreCase(apiResult.getCode())) {
                autopay = new AutoPay(json);
            }
        }

        synchronized (this) {
            autoPay = autopay;
            eligibility = enrollmentStatus;
            // A null record gives LOAD_FAILED, and that includes an account that is not eligible,
            // because the autopay request is then skipped.
            loadStatus = autopay != null ? LoadState.LOAD_SUCCEED : LoadState.LOAD_FAILED;
        }

        // notify status has been updated
        host.dispatchEvent(EventListener.EventType2.AUTOMATIC_PAYMENT);
    }

    /**
     * Reset the status of the {@link AutoPay}, Note that this method DOES NOT force a reload of the
     * status of the {@link AutoPay} from the server.
     */
    public synchronized void clearEnrollment() {
        autoPay = null;
        // Throws if called before a load has set eligibility, or after reset.
        eligibility.setEligibleToModify(false);
        loadStatus = LoadState.LOAD_SUCCEED;

        // notify status has been updated
        host.dispatchEvent(EventListener.EventType2.AUTOMATIC_PAYMENT);
    }

    public EnrollmentStatus fetchEligibility() {

        // The raw JSON, which may be null, is handed to EnrollmentStatus as is.
        SyfRequest2 request = host.createRequest("autopay_eligibility");
        WalletApiResult result = WalletApiResult.fromRequest(request);
        return new EnrollmentStatus(result.getRawJson());
    }

    public void refreshIfEnabled() {
        // The "autoPayment" feature flag defaults to false, so nothing is reloaded when the flag
        // is absent.
        if (isAutoPayEnabled()) {
            host.postBackground(this::loadAutoPay);
        }
    }

    public void fetchTerms() {

        SyfRequest2 request = host.createRequest("");
        sendTermsRequest(request);
    }

    public Uri getTermsUri() {
        return termsUri;
    }

    public Date getEligibilityDate() {
        // Needs a completed load, because eligibility is null before one and after reset.
        return eligibility.getDueDate();
    }

    public synchronized LoadState getLoadStatus() {
        return loadStatus;
    }

    /**
     * This method and the other one-line methods that follow only delegate to the primary methods,
     * so they behave the same.
     */
    public LoadState getLoadState() {
        return getLoadStatus();
    }

    public LoadState getWalletLoadState() {
        return getLoadStatus();
    }

    public void clear() {
        reset();
    }

    public void refresh() {
        refreshIfEnabled();
    }

    public Date getStartDate() {
        return getEligibilityDate();
    }

    public void fetchTermsUri() {
        fetchTerms();
    }

    public boolean canModifyInApp() {
        return isEligible();
    }

    public synchronized boolean isEligible() {
        return eligibility != null && eligibility.isEligibleToModify();
    }

    public synchronized boolean isEnrolled() {
        return autoPay != null && autoPay.isEnrolled();
    }

    public boolean isAutoPayEnabled() {
        return host.getNetworkClient().getFeatures().isEnabled("autoPayment", false);
    }

    public boolean isEligibleAndLoaded() {
        return LoadState.LOAD_SUCCEED == getLoadStatus()
                && eligibility != null && eligibility.isEnrollmentEligible();
    }

    public synchronized void enroll(AutoPay newAutoPay, boolean isEligibleToModify) {
        // Builds a new AutoPay from the given one and marks it enrolled; eligibility must already
        // be set by a load.
        autoPay = new AutoPay(newAutoPay);
        autoPay.setEnrolled(true);
        eligibility.setEligibleToModify(isEligibleToModify);
        loadStatus = LoadState.LOAD_SUCCEED;
        // notify status has been updated
        host.dispatchEvent(EventListener.EventType2.AUTOMATIC_PAYMENT);
    }

    public final void sendTermsRequest(SyfRequest2 request) {

        String url = host.getNetworkClient().getEndpoints().getUrl("autopay");
        try {
            // The listener's transform writes the response body straight to disk and returns null,
            // so no JSON result is parsed.
            PluginBase authenticator = new PluginBase() {
                @Override public JsonObject transform(HttpResponse response) {
                    writeTermsFile(response);
                    return null;
                }
            };
            request.setListener(authenticator);
            request.setMethod(ApiRequest.HttpMethod.GET);
            request.setUrl(url);
            request.execute();

        } catch (FetchException e) {
            // A failed request still dispatches AUTOPAYMENT_TERMS so listeners hear back, and
            // termsUri keeps its earlier value.
            SypiLog.logStackTrace(e);
            host.dispatchEvent(EventListener.EventType2.AUTOPAYMENT_TERMS);
        }
    }

    public final void writeTermsFile(HttpResponse response) {
        Context context = host.getAppContext();
        File termsFile = new File(context.getFilesDir(), "AutoPayTerms.pdf");

        if (response != null) {
            // Try-with-resources closes both streams; the file is overwritten on each download.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(termsFile));
                 InputStream in = new BufferedInputStream(response.getStream())) {
                ByteStreamsKt.copyTo(in, out, 8192);
                synchronized (this) {
                    // Set only after the whole copy succeeds, under the same lock as the other
                    // state.
                    termsUri = PdfStatementHelper.getPdfUri(context, termsFile);
                }

            } catch (IOException e) {
                SypiLog.logStackTrace(e);
            }

        } else {
            SypiLog.d("", "writeTermsAndConditions response is null");
        }

        // Dispatched on success, on IOException and on a null response alike, so listeners must
        // check getTermsUri to tell these apart; after a failure it still holds any earlier value.
        host.dispatchEvent(EventListener.EventType2.AUTOPAYMENT_TERMS);
    }

}
