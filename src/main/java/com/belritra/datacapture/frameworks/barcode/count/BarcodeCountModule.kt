/*
 * Bridges a framework layer to a barcode-counting mode and its view. getViewFromJson deserializes
 * both from JSON once a data capture context is known, and the four framework listeners forward
 * mode, capture-list and view events through an emitter. Commands that need the mode or view and
 * arrive before they exist are queued with the base module's post-view-creation actions. Those
 * actions run once getViewFromJson has built both, and disposeBarcodeCountView drops them. The
 * mode's enabled flag and the capture list are kept in fields, so a mode built later still
 * receives them.
 */
package com.belritra.datacapture.frameworks.barcode.count

import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureList
import com.belritra.datacapture.barcode.count.capture.list.TargetBarcode
import com.belritra.datacapture.barcode.count.capture.map.BarcodeSpatialGrid
import com.belritra.datacapture.barcode.count.serialization.BarcodeCountDeserializer
import com.belritra.datacapture.barcode.count.serialization.BarcodeCountViewDeserializer
import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountView
import com.belritra.datacapture.barcode.internal.sdk.feedback.BarcodeCountFeedbackDeserializer
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.json.JsonValue
import com.belritra.datacapture.core.ui.style.Brush
import com.belritra.datacapture.frameworks.barcode.count.data.BarcodeCountViewCreationData
import com.belritra.datacapture.frameworks.barcode.count.data.defaults.BarcodeCountDefaults
import com.belritra.datacapture.frameworks.barcode.count.listeners.FrameworksBarcodeCountCaptureListListener
import com.belritra.datacapture.frameworks.barcode.count.listeners.FrameworksBarcodeCountListener
import com.belritra.datacapture.frameworks.barcode.count.listeners.FrameworksBarcodeCountViewListener
import com.belritra.datacapture.frameworks.barcode.count.listeners.FrameworksBarcodeCountViewUiListener
import com.belritra.datacapture.frameworks.core.common.BaseFrameworkModule
import com.belritra.datacapture.frameworks.core.deserialization.DefaultDeserializationLifecycleObserver
import com.belritra.datacapture.frameworks.core.deserialization.DeserializationLifecycleObserver
import com.belritra.datacapture.frameworks.core.errors.ModuleNotStartedError
import com.belritra.datacapture.frameworks.core.events.Emitter
import com.belritra.datacapture.frameworks.core.result.FrameworksResult
import com.belritra.datacapture.frameworks.core.utils.DefaultFrameworksLog
import com.belritra.datacapture.frameworks.core.utils.FrameworksLog

import java.lang.ref.WeakReference

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only the four listeners must be supplied; the deserializers, logger and lifecycle observer fall
 * back to defaults.
 */
class BarcodeCountModule(
    private val barcodeCountListener: FrameworksBarcodeCountListener,
    private val captureListListener: FrameworksBarcodeCountCaptureListListener,
    private val viewListener: FrameworksBarcodeCountViewListener,
    private val viewUiListener: FrameworksBarcodeCountViewUiListener,
    private val barcodeCountDeserializer: BarcodeCountDeserializer = BarcodeCountDeserializer(),
    private val barcodeCountViewDeserializer: BarcodeCountViewDeserializer = BarcodeCountViewDeserializer(),
    private val logger: FrameworksLog = DefaultFrameworksLog.instance,
    deserializationLifecycleObserver: DeserializationLifecycleObserver =
        DefaultDeserializationLifecycleObserver.instance
) : BaseFrameworkModule(deserializationLifecycleObserver) {

    companion object {
        /**
         * All four listeners are built on the same emitter, so every event of this module goes out
         * through one channel.
         */
        fun create(emitter: Emitter) = BarcodeCountModule(
            FrameworksBarcodeCountListener(emitter),
            FrameworksBarcodeCountCaptureListListener(emitter),
            FrameworksBarcodeCountViewListener(emitter),
            FrameworksBarcodeCountViewUiListener(emitter)
        )
    }

    // Moves the listener to the new mode and applies any pending capture list to it.
    private var barcodeCount: BarcodeCount? = null
        set(value) {
            field?.removeListener(barcodeCountListener)
            value?.apply {
                addListener(barcodeCountListener)
                barcodeCountCaptureList?.let {
                    setBarcodeCountCaptureList(it)
                }
            }
            // The field is assigned last, so the removal above still reaches the previous mode
            // rather than the new one.
            field = value
        }
    private var barcodeCountView: BarcodeCountView? = null
    private var barcodeCountCaptureList: BarcodeCountCaptureList? = null
    /**
     * Starts true and is applied to each mode built in getViewFromJson, so an enabled state set
     * earlier carries over to a new mode.
     */
    private var isModeEnabled = true

    /**
     * Empty until onDataCaptureContextDeserialized runs, so getViewFromJson returns null before
     * that; the weak reference does not keep the context alive.
     */
    private var dataCaptureContextRef: WeakReference<DataCaptureContext> = WeakReference(null)

    override fun onDestroy() {
        super.onDestroy()
        // The cache is cleared before disposing the view, which also detaches listeners and drops
        // queued actions.
        viewListener.clearCache()
        disposeBarcodeCountView()
    }

    override fun onDataCaptureContextDeserialized(dataCaptureContext: DataCaptureContext) {
        this.dataCaptureContextRef = WeakReference(dataCaptureContext)
    }

    fun getDefaults(): Map<String, Any?> {
        // Fails with ModuleNotStartedError instead of returning empty defaults when the base class
        // holds no context.
        val context = contextRef.get() ?: throw ModuleNotStartedError("${BarcodeCountModule::class.java.simpleName}")
        return BarcodeCountDefaults.get(context)
    }

    /**
     * Returns null after logging when either context is missing or when parsing or deserialization
     * throws, so callers get either a fully wired view or nothing.
     */
    fun getViewFromJson(viewJson: String): BarcodeCountView? {
        val context = contextRef.get() ?: run {
            logger.error("At this stage the context is not expected to be null.")
            return null
        }
        val dataCaptureContext = dataCaptureContextRef.get() ?: run {
            logger.error("Error during the barcode count view deserialization. " +
                    "Error: The DataCaptureContext has not been initialized yet.")
            return null
        }
        try {
            val jsonViewData = BarcodeCountViewCreationData.fromJson(viewJson)
            // The mode is built first because the view deserializer needs it; assigning it goes
            // through the setter, which attaches barcodeCountListener and applies any stored
            // capture list.
            barcodeCount = barcodeCountDeserializer.modeFromJson(dataCaptureContext, jsonViewData.modeJson)
                .apply { isEnabled = isModeEnabled }
            barcodeCountView = barcodeCountViewDeserializer.viewFromJson(
                context, dataCaptureContext, barcodeCount!!, jsonViewData.viewJson
            ).apply {
                setUiListener(viewUiListener)
                setListener(viewListener)
            }
            // Queued actions run only after both fields are set, so their null-safe lambdas find
            // the mode and view they were waiting for.
            postViewCreationActions.forEach { it.invoke() }
            return barcodeCountView
        } catch (e: Exception) {
            // A null exception message is logged as "unknown".
            logger.error("Error during the barcode count view deserialization. Error: ${e.message ?: "unknown"}")
            return null
        }
    }

    /**
     * When no view exists yet, a call to this same method is queued; when it runs after view
     * creation, it finds the view and applies the JSON.
     */
    fun updateBarcodeCountView(viewJson: String) {
        barcodeCountView
            ?.also {
                barcodeCountViewDeserializer.updateViewFromJson(it, viewJson)
            }
            ?: addPostViewCreationAction { updateBarcodeCountView(viewJson) }
    }

    fun updateBarcodeCount(modeJson: String) {
        barcodeCount
            ?.also {
                barcodeCountDeserializer.updateModeFromJson(it, modeJson)
            }
            ?: addPostViewCreationAction { barcodeCount?.let { barcodeCountDeserializer.updateModeFromJson(it, modeJson) } }
    }

    fun addBarcodeCountViewListener() {
        barcodeCountView
            ?.also {
                it.setListener(viewListener)
            }
            ?: addPostViewCreationAction { barcodeCountView?.setListener(viewListener) }
    }

    /**
     * Not queued: before a view exists this does nothing, and a listener queued by
     * addBarcodeCountViewListener is still set later.
     */
    fun removeBarcodeCountViewListener() {
        barcodeCountView?.setListener(null)
    }

    fun addBarcodeCountViewUiListener() {
        barcodeCountView
            ?.also {
                it.setUiListener(viewUiListener)
            }
            ?: addPostViewCreationAction { barcodeCountView?.setUiListener(viewUiListener) }
    }

    fun removeBarcodeCountViewUiListener() {
        barcodeCountView?.setUiListener(null)
    }

    fun clearHighlights() {
        barcodeCountView
            ?.also {
                it.clearHighlights()
            }
            ?: addPostViewCreationAction { barcodeCountView?.clearHighlights() }
    }

    /**
     * The tracked barcode is looked up in viewListener by id; nothing is set when the id is
     * unknown, the brush is null or no view exists.
     */
    fun finishBrushForRecognizedBarcodeEvent(brush: Brush?, trackedBarcodeId: Int) {
        viewListener.getTrackedBarcodeForBrushForRecognizedEvent(trackedBarcodeId)?.let { trackedBarcode ->
            brush?.let {
                barcodeCountView?.setBrushForRecognizedBarcode(trackedBarcode, it)
            }
        }
    }

    fun finishBrushForRecognizedBarcodeNotInListEvent(brush: Brush?, trackedBarcodeId: Int) {
        viewListener.getTrackedBarcodeForBrushForRecognizedNotInListEvent(trackedBarcodeId)?.let { trackedBarcode ->
            brush?.let {
                barcodeCountView?.setBrushForRecognizedBarcodeNotInList(trackedBarcode, it)
            }
        }
    }

    fun finishBrushForUnrecognizedBarcodeEvent(brush: Brush?, trackedBarcodeId: Int) {
        viewListener.getTrackedBarcodeForBrushForUnrecognizedEvent(trackedBarcodeId)?.let { trackedBarcode ->
            brush?.let {
                barcodeCountView?.setBrushForUnrecognizedBarcode(trackedBarcode, it)
            }
        }
    }

    /**
     * Each element is re-parsed from its string form and needs "data" and "quantity"; quantity may
     * be a number or numeric string, e.g. {"data":"A1","quantity":"3"} gives target A1 with
     * quantity 3. A missing key throws JSONException, and a non-numeric quantity throws
     * NumberFormatException. An empty array yields an empty list.
     */
    @Throws(JSONException::class)
    fun setBarcodeCountCaptureList(barcodes: JSONArray) {
        val targetBarcodes: MutableList<TargetBarcode> = mutableListOf()
        for (barcodeValue in 0 until barcodes.length()) {
            val barcodeJson = JSONObject(barcodes[barcodeValue].toString())
            targetBarcodes.add(
                TargetBarcode.create(
                    barcodeJson["data"].toString(),
                    Integer.parseInt(barcodeJson["quantity"].toString())
                )
            )
        }

        // The list is kept in a field, so the barcodeCount setter also applies it to any mode
        // created later.
        barcodeCountCaptureList = BarcodeCountCaptureList.create(captureListListener, targetBarcodes)

        barcodeCount?.apply {
            if (barcodeCountCaptureList != null) {
                setBarcodeCountCaptureList(barcodeCountCaptureList!!)
            }
        }
            ?: addPostViewCreationAction {
                barcodeCountCaptureList?.let { capturedListOfBarcodes ->
                    barcodeCount?.setBarcodeCountCaptureList(capturedListOfBarcodes)
                }
            }
    }

    fun resetBarcodeCountSession(frameSequenceId: Long?) {
        barcodeCountListener.resetSession(frameSequenceId)
    }

    fun finishOnScan(enabled: Boolean) {
        barcodeCountListener.finishOnScan(enabled)
    }

    fun addBarcodeCountListener() {
        // The listener is only enabled here; it stays attached to the mode either way.
        barcodeCountListener.enable()
    }

    fun removeBarcodeCountListener() {
        // The listener is only disabled here; detaching from the mode happens through the
        // barcodeCount setter and disposeBarcodeCountView.
        barcodeCountListener.disable()
    }

    fun resetBarcodeCount() {
        // Not queued: this does nothing when no mode exists yet.
        barcodeCount?.reset()
    }

    fun startScanningPhase() {
        barcodeCount
            ?.also {
                it.startScanningPhase()
            }
            ?: addPostViewCreationAction { barcodeCount?.startScanningPhase() }
    }

    fun endScanningPhase() {
        // Unlike startScanningPhase, this is not queued and does nothing without a mode.
        barcodeCount?.endScanningPhase()
    }

    fun getSpatialMap(): BarcodeSpatialGrid? {
        // The grid comes from barcodeCountListener and may be null.
        return barcodeCountListener.getSpatialMap()
    }

    fun getSpatialMap(expectedNumberOfRows: Int, expectedNumberOfColumns: Int): BarcodeSpatialGrid? {
        return barcodeCountListener.getSpatialMap(expectedNumberOfRows, expectedNumberOfColumns)
    }

    fun setModeEnabled(enabled: Boolean) {
        barcodeCount
            ?.also {
                // The stored flag changes only when the value is applied, either now or in the
                // queued action, so mode and field stay in step.
                isModeEnabled = enabled
                it.isEnabled = enabled
            }
            ?: addPostViewCreationAction {
                isModeEnabled = enabled
                barcodeCount?.isEnabled = enabled
            }
    }

    fun updateFeedback(feedbackJson: String, result: FrameworksResult) {
        try {
            val feedback = BarcodeCountFeedbackDeserializer.fromJson(JsonValue(feedbackJson))
            // Success is reported right after parsing, before the feedback reaches the mode. It is
            // applied later on the view's thread via post, and only if a view exists then.
            result.success(null)
            barcodeCount
                ?.apply {
                    barcodeCountView?.post {
                        setFeedback(feedback)
                    }
                }
                ?: addPostViewCreationAction {
                    barcodeCountView?.post {
                        barcodeCount?.setFeedback(feedback)
                    }
                }

        } catch (e: JSONException) {
            // Only JSONException maps to error code "-1"; any other exception from deserialization
            // is not caught here.
            result.error("-1", e.message, e.cause)
        }
    }

    fun disposeBarcodeCountView() {
        // View listeners are detached before the reference is dropped, so the released view no
        // longer calls them.
        barcodeCountView?.setListener(null)
        barcodeCountView?.setUiListener(null)
        barcodeCountView = null

        barcodeCount?.removeListener(barcodeCountListener)
        barcodeCount = null

        // Queued actions are dropped so commands meant for the disposed view do not run against
        // the next view.
        clearPostViewCreationActions()
    }
}
