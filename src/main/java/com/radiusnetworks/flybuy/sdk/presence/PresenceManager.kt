package com.radiusnetworks.flybuy.sdk.presence

import android.content.Context

import androidx.annotation.Keep

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyInitializationException
import com.radiusnetworks.flybuy.sdk.logging.logv
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder

import java.util.UUID

/**
 * Provides access to the PresenceManager
 *
 * ### usage
 * ```
 * PresenceManager.getInstance().method
 * ```
 */
@Keep
class PresenceManager private constructor(unit: Unit) {

    /**
     * Set only by configure(); methods that call checkIfInitialized() throw until then.
     */
    private var initialized = false
    private lateinit var applicationContext: Context
    private lateinit var locatorManager: LocatorManager

    /**
     * Both calls use applicationContext, so they only work after configure().
     */
    private val serviceInterface: ServiceInterface = object : ServiceInterface {
        override fun startService() {
            PresenceService.start(applicationContext)
        }

        override fun stopService() {
            PresenceService.stop(applicationContext)
        }
    }

    private fun checkIfInitialized() {
        if (!initialized) {
            throw FlyBuyInitializationException(
                this@PresenceManager::class.java.simpleName,
                PresenceManager::class.java.simpleName + ".configure(...)"
            )
        }
    }

    /**
     * Configures the PresenceManager instance
     *
     * This function needs to be called before the PresenceManager can be used.
     *
     * ### usage
     * ```
     * PresenceManager.getInstance().configure(context, UUID(mostSigBits, leastSigBits))
     * ```
     *
     * @param context An application context
     * @param presenceUUID A 16-byte (128-bit) UUID
     */
    fun configure(context: Context, presenceUUID: UUID) {
        // Keeping the application context avoids holding an Activity in this long-lived singleton.
        this.applicationContext = context.applicationContext
        // A repeat call builds a new LocatorManager in place of the old one.
        this.locatorManager = LocatorManager(
            presenceUUID, this.serviceInterface
        )
        // Set last, so it is only true once both lateinit fields are assigned.
        initialized = true
        logv(false, "PresenceManager configured")
    }

    /**
     * No initialization check here: before configure() this throws Kotlin's
     * UninitializedPropertyAccessException instead.
     */
    fun getPresenceUUID(): UUID {
        return locatorManager.getPresenceUUID()
    }

    /**
     * Creates a new [PresenceLocator](PresenceLocator)
     *
     * A `PresenceLocator` object is used to start advertising events. The
     * [presenceIdentifier] parameter is required and must be a unique, 8-byte array.
     *
     * ### usage
     * ```
     * val presenceIdentifier = byteArrayOf(0x55, 0x51, 0x05, 0x01, 0x02, 0x03, 0x04, 0x05)
     * PresenceManager.getInstance().createLocatorWithIdentifier(presenceIdentifier) { locator, error ->
     *     // use locator ...
     * }
     * ```
     *
     * @param presenceIdentifier An 8-byte unique value
     * @param payload An optional string value
     */
    fun createLocatorWithIdentifier(
        presenceIdentifier: ByteArray,
        payload: String? = null,
        callback: (locator: PresenceLocator?, error: SdkError?) -> Unit
    ) {
        checkIfInitialized()
        locatorManager.createLocatorWithIdentifier(presenceIdentifier, payload, callback)
    }

    /**
     * Starts using the [PresenceLocator](PresenceLocator)
     *
     * ### usage
     * ```
     * PresenceManager.getInstance().start(locator)
     * ```
     *
     * @param locator [PresenceLocator](PresenceLocator)
     */
    fun start(locator: PresenceLocator) {
        checkIfInitialized()
        locatorManager.start(locator)
    }

    /**
     * Stops using the [PresenceLocator](PresenceLocator)
     *
     * ### usage
     * ```
     * PresenceManager.getInstance().stop()
     * ```
     */
    fun stop(): SdkError? {
        checkIfInitialized()
        return locatorManager.stop()
    }

    /**
     * Retrieves the current active [PresenceLocator](PresenceLocator)
     *
     * ### usage
     * ```
     * val locator = PresenceManager.getInstance().getActive()
     * ```
     */
    fun getActive(): PresenceLocator? {
        // Also unchecked; before configure() the lateinit access throws.
        return locatorManager.getActive()
    }

    /**
     * These forwarders skip the initialization check as well.
     */
    internal fun notifyError(sdkError: SdkError) {
        locatorManager.notifyError(sdkError)
    }

    internal fun notifyEvent(args: Int) {
        locatorManager.notifyEvent(args)
    }

    internal fun notifyStarted() {
        locatorManager.notifyStarted()
    }

    internal fun notifyStopped() {
        locatorManager.notifyStopped()
    }

    @Keep
    companion object : SingletonHolder<PresenceManager, Unit>({
        PresenceManager(it)
    })
}
