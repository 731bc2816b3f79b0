package com.obrito.plugin;

/**
 * A throwable exception type for fetching RBP template.
 */
public class FetchException extends Exception {
    public FetchException(String message) {
        super(message);
    }
    /**
     * Uses the cause's message as its own message and keeps the cause chained.
     */
    public FetchException(Throwable thr) {
        super(thr.getMessage(), thr);
    }
}
