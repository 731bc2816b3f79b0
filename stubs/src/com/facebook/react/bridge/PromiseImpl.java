// Stand-in for React Native (not served here): a promise that settles through two callbacks; a rejection
// passes a map {code, message}.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private final Callback resolve;
    private final Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        resolve.invoke(value);
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage(), throwable);
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage(), throwable);
    }

    @Override
    public void reject(String message) {
        reject("EUNSPECIFIED", message, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        WritableMap error = new JavaOnlyMap();
        error.putString("code", code);
        error.putString("message", message != null ? message : (throwable != null ? throwable.toString() : null));
        reject.invoke(error);
    }
}
