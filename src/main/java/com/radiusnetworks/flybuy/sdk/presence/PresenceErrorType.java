/*
 * Lists the error kinds of the presence locator, each paired with a fixed human-readable message
 * that getDescription returns.
 */
package com.radiusnetworks.flybuy.sdk.presence;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public enum PresenceErrorType {

    /**
     * The messages state the input limits: an identifier length of exactly 8 and a payload of at
     * most 32 bytes.
     */
    INVALID_PRESENCE_IDENTIFIER_LENGTH("Invalid presence identifier length. Expecting length of 8."),
    INVALID_PAYLOAD_LENGTH("Invalid payload length. Cannot exceed 32 bytes."),
    FAILED_TO_START_ADVERTISING("Failed to start advertising."),
    LOCATOR_ALREADY_STARTED("Cannot start multiple locators."),
    LOCATOR_NOT_STARTED("Presence Locator was never started."),
    BLUETOOTH_IS_DISABLED("Bluetooth is disabled"),
    BLE_UNSUPPORTED("This devices does not support Bluetooth LE."),
    BLUETOOTH_INSUFFICIENT_PERMISSION("Insufficient Bluetooth permissions.");

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final String description;

    PresenceErrorType(String description) {
        this.description = description;
    }

    /** The human readable description associated with this error */
    @NonNull
    public final String getDescription() {
        return description;
    }
}
