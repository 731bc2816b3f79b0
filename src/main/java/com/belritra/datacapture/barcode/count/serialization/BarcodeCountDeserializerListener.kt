/*
 * Declares callbacks around deserializing three kinds of objects: capture settings, the basic
 * overlay, and the mode. Each kind has a started and a finished callback. Every callback receives
 * the deserializer, the object involved and its JSON value.
 */
package com.belritra.datacapture.barcode.count.serialization

import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.count.capture.BarcodeCountSettings
import com.belritra.datacapture.barcode.count.ui.overlay.BarcodeCountBasicOverlay
import com.belritra.datacapture.core.json.JsonValue

/**
 * Implementations must supply all six methods, because none has a default body.
 */
interface BarcodeCountDeserializerListener {
    fun onSettingsDeserializationStarted(
        deserializer: BarcodeCountDeserializer,
        settings: BarcodeCountSettings,
        json: JsonValue,
    )

    fun onSettingsDeserializationFinished(
        deserializer: BarcodeCountDeserializer,
        settings: BarcodeCountSettings,
        json: JsonValue,
    )

    fun onBasicOverlayDeserializationStarted(
        deserializer: BarcodeCountDeserializer,
        overlay: BarcodeCountBasicOverlay,
        json: JsonValue,
    )

    fun onBasicOverlayDeserializationFinished(
        deserializer: BarcodeCountDeserializer,
        overlay: BarcodeCountBasicOverlay,
        json: JsonValue,
    )

    fun onModeDeserializationStarted(
        deserializer: BarcodeCountDeserializer,
        mode: BarcodeCount,
        json: JsonValue,
    )

    fun onModeDeserializationFinished(
        deserializer: BarcodeCountDeserializer,
        mode: BarcodeCount,
        json: JsonValue,
    )
}
