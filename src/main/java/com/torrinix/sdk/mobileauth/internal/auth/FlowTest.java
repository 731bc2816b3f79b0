/*
 * Returns a preset VFP without any network call, optionally after a pause; create builds one from
 * a query string's testVfp and delay parameters, and handle ignores its client and context.
 */
package com.torrinix.sdk.mobileauth.internal.auth;

import com.torrinix.sdk.mobileauth.internal.http.HttpUtils;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.util.Map;

/**
 * Test flow that returns a fixed VFP, optionally after a delay.
 */
public class FlowTest implements Flow {

    private final String testVfp;
    private final long delay;

    public static FlowTest create(String queryString) {
        Map<String, String> params = HttpUtils.getQueryParameters(queryString);
        long delay = 0L;
        try {
            // A missing or non-numeric delay makes parseLong throw, which leaves the delay at 0;
            // for example, delay=500 gives a 500 ms pause.
            delay = Long.parseLong(params.get("delay"));
        } catch (Exception ex) {
            // ignore
        }

        return new FlowTest(params.get("testVfp"), delay);
    }

    public FlowTest(String testVfp, long delay) {
        this.testVfp = testVfp;
        this.delay = delay;
    }

    @Override
    public String handle(HttpClient client, AuthenticationContext authenticationContext) {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it; the VFP is returned
                // anyway.
                Thread.currentThread().interrupt();
            }
        }

        return testVfp;
    }
}
