package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.UiThreadUtil;

/**
 * Represents a network call and provides methods for doing the asynchronous parts of the work.
 * @param <T> The type of the parsed network response.
 *
 */
public class SyfRequest<T> {
    public final SyfRequest2 networkCall;
    public final JsonConverter responseParser;

    /**
     * Construct a new SyfRequest. This class is not aware of the network request semantics,
     * which it just considers a black box to be executed and canceled.
     * @param networkCall The network call.
     * @param responseParser The response parser.
     */
    public SyfRequest(SyfRequest2 networkCall, JsonConverter responseParser) {
        // Both collaborators are required. A null fails here rather than later on the background
        // thread.
        if (networkCall == null || responseParser == null) {
            throw new IllegalArgumentException();
        }
        this.networkCall = networkCall;
        this.responseParser = responseParser;
    }

    /**
     * Asynchronously do the network operation off the main thread and perform the callback on the main thread.
     *
     * @param callback A callback to handle the result.
     *
     * @return This SyfRequest, which can be cancelled.
     */
    public SyfRequest<T> make(SyfCallback<T> callback) {
        final SyfCallback<T> finalCallback = callback;
        // Runs on the background executor so getNow's main-thread check passes. The returned
        // instance lets the caller cancel.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliverResult(finalCallback);
            }
        });

        return this;
    }

    /**
     * The request runs even without a callback, and its result is then dropped. Results and
     * failures are both posted to the UI thread, so callbacks never run on the worker.
     */
    public final void deliverResult(SyfCallback<T> callback) {
        Exception exception = null;
        T parsedResponse = null;
        try {
            parsedResponse = getNow();
        } catch (Exception e) {
            exception = e;
        }

        final SyfCallback<T> finalCallback = callback;
        if (finalCallback == null) {
            // No callback was given, so there is nothing to deliver.
            return;
        }

        if (exception != null) {
            deliverFailure(finalCallback, exception);
            return;
        }
        // A null from either the network call or the parser ends up here as a parse failure.
        if (parsedResponse == null) {
            deliverFailure(finalCallback, new Exception("Unable to parse response"));
            return;
        }

        final T finalParsedResponse = parsedResponse;
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                finalCallback.onComplete(finalParsedResponse);
            }
        });
    }

    public final void deliverFailure(final SyfCallback<T> finalCallback, final Exception exception) {
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                finalCallback.onFailure(exception);
            }
        });
    }

    /**
     * Do the network request and return it now. This must not be called on the main thread. See {@link #make(SyfCallback)} for
     * an asynchronous option.
     * @return The parsed response.
     * @throws Exception
     */
    public T getNow() throws Exception {
        // Network work must not run on the main thread.
        if (UiThreadUtil.isOnMainThread()) {
            throw new IllegalStateException("Operation can not be on the main thread");
        }

        JsonObject response = networkCall.executeRequest();
        if (response == null) {
            return null;
        }


        // Unchecked cast. The parser's output must match the request's type parameter, or a
        // ClassCastException appears where the caller uses the result.
        return (T) responseParser.convert(response);
    }

    /**
     * Starts the request without a callback.
     */
    public SyfRequest<T> make() {
        return make(null);
    }

    /**
     * Cancels the underlying network call.
     */
    public void cancel() {
        networkCall.cancel();
    }
}
