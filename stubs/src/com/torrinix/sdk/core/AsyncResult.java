// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. On this device no cellular connection can be had,
// so the init step fails and authentication is reported as not possible.
package com.torrinix.sdk.core;

import java.util.concurrent.CompletableFuture;

public class AsyncResult<T> extends CompletableFuture<T> {
    public static <T> AsyncResult<T> completed(T value) {
        AsyncResult<T> result = new AsyncResult<>();
        result.complete(value);
        return result;
    }

    public static <T> AsyncResult<T> completedExceptionally(Throwable error) {
        AsyncResult<T> result = new AsyncResult<>();
        result.completeExceptionally(error);
        return result;
    }
}
