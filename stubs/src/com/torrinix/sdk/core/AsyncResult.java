// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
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
