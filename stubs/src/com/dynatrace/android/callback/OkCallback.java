// Stand-in for Dynatrace's OkHttp instrumentation (a monitoring agent that is not served): the call
// runs as OkHttp runs it, unmonitored.
package com.dynatrace.android.callback;

import okhttp3.Call;
import okhttp3.Callback;

public final class OkCallback {
    private OkCallback() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
