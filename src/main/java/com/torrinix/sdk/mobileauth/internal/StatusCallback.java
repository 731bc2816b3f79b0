/*
 * Receives progress text emitted during an authentication run.
 */
package com.torrinix.sdk.mobileauth.internal;

public interface StatusCallback {
    void onStatus(String status);
}
