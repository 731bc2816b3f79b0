// Stand-in for Dynatrace's OkHttp instrumentation (a monitoring agent that is not served): the call
// runs as OkHttp runs it, unmonitored.
package com.dynatrace.android.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class OkCallback {
    private OkCallback() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
