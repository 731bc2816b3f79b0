package com.radiusnetworks.flybuy.sdk.presence;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.radiusnetworks.flybuy.sdk.data.common.SdkError;

/**
 * Simple interface over which to receive asynchronous events related to Flybuy Presence
 * {@link PresenceLocator} instances.
 */
@Keep
public interface LocatorListener {

    /**
     * Called after a PresenceLocator has started.
     *
     * @param locator the PresenceLocator that started
     */
    void onStarted(@NonNull PresenceLocator locator);

    /**
     * Called after a PresenceLocator failed.
     *
     * @param locator   the PresenceLocator that failed
     * @param sdkError  information about the cause of the failure
     */
    void onFailure(@NonNull PresenceLocator locator, @NonNull SdkError sdkError);

    /**
     * Called after a PresenceLocator has stopped.
     *
     * @param locator the PresenceLocator that stopped
     */
    void onStopped(@NonNull PresenceLocator locator);

    /**
     * Called after a PresenceLocator receives an event.
     *
     * @param locator PresenceLocator instance with which this event is associated
     * @param event   the event code
     */
    void onEvent(@NonNull PresenceLocator locator, int event);
}
