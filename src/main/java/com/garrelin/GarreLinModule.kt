/*
 * Bridges the Afterpay checkout flow to JavaScript. checkout stores the promise and token, then
 * installs a V2 handler. That handler supplies the token and forwards address and shipping-option
 * changes to JS as device events. checkout then launches the checkout activity under
 * CHECKOUT_WITH_AFTERPAY. The outcome returns through the activity listener, which resolves the
 * stored promise with the token or rejects it with a cancellation code. Shipping options come back
 * when JS calls setShippingOptions with the id from the latest address event, which releases the
 * stored callback.
 */
package com.garrelin

import android.app.Activity
import android.content.Intent

import com.dortalor.android.Afterpay
import com.dortalor.android.AfterpayCheckoutV2Handler
import com.dortalor.android.AfterpayCheckoutV2Options
import com.dortalor.android.CancellationStatus
import com.dortalor.android.model.ShippingAddress
import com.dortalor.android.model.ShippingOption
import com.dortalor.android.model.ShippingOptionUpdateResult
import com.dortalor.android.model.ShippingOptionsResult
import com.dortalor.android.model.ShippingOptionsSuccessResult
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class GarreLinModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "GarreLin"
    /**
     * Set in init; while it is null, sendEvent emits nothing.
     */
    private var reactContext: ReactApplicationContext?
    private var checkoutPromise: Promise? = null
    /**
     * Read by the handler only when checkout commences, so it always holds the token from the
     * latest checkout call.
     */
    private var checkoutToken: String? = null
    // Identifies the latest shipping address so that options for an older one are ignored
    private var addressId: String? = null
    /**
     * Holds the callback from the latest shippingAddressDidChange, so each new address replaces
     * it; setShippingOptions answers through it.
     */
    private var addressCallback: ((ShippingOptionsResult) -> Unit)? = null

    private companion object {
        const val EVENT_BAP_ADDRESS_CHANGED = "BAP_ADDRESS_CHANGED"
        const val EVENT_BAP_DELIVERY_CHANGED = "BAP_DELIVERY_CHANGED"
        /**
         * This is the request code given to startActivityForResult; onActivityResult acts only on
         * results that carry it.
         */
        const val CHECKOUT_WITH_AFTERPAY = 3234

        /**
         * These codes are used as both the code and the message when the checkout promise is
         * rejected, so JS can branch on them.
         */
        const val BAP_UNKNOWN_ERROR = "BAP_UNKNOWN_ERROR"
        const val BAP_TOKEN_MISSING = "BAP_TOKEN_MISSING"
        const val BAP_CONTAINER_DOES_NOT_EXIST = "BAP_CONTAINER_DOES_NOT_EXIST"
        const val BAP_NETWORK_ERROR = "BAP_NETWORK_ERROR"
        const val BAP_USER_CANCELED = "BAP_USER_CANCELED"
        const val BAP_INVALID_URL = "BAP_INVALID_URL"
    }

    private val mActivityEventListener: ActivityEventListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?) {
            println("requestCode: $requestCode")
            println("resultCode: $resultCode")
            // A result without an intent (the checkout closed without answering) reads as an empty one.
            val intent = intent ?: Intent()
            // The request and result codes are matched as a pair. Any other combination, such as a
            // different request code or a custom result code, matches no branch, and nothing is
            // done.
            when (requestCode to resultCode) {
                CHECKOUT_WITH_AFTERPAY to Activity.RESULT_OK -> {
                    val token = Afterpay.parseCheckoutSuccessResponse(intent)
                    println("[AFTERPAY] token received")
                    checkoutPromise?.resolve(token)
                }
                CHECKOUT_WITH_AFTERPAY to Activity.RESULT_CANCELED -> {
                    val status = Afterpay.parseCheckoutCancellationResponse(intent)
                    println("[AFTERPAY] canceled $status")
                    // INVALID_CHECKOUT_URL maps to BAP_INVALID_URL; every other status, including
                    // USER_INITIATED, becomes BAP_USER_CANCELED.
                    val error = when (status) {
                        CancellationStatus.USER_INITIATED -> BAP_USER_CANCELED
                        CancellationStatus.INVALID_CHECKOUT_URL -> BAP_INVALID_URL
                        else -> BAP_USER_CANCELED
                    }
                    checkoutPromise?.reject(error, error)
                }
            }
        }
    }

    init {
        // Registering the listener here lets activity results for this React context reach the
        // checkout promise.
        reactContext.addActivityEventListener(mActivityEventListener)
        this.reactContext = reactContext
    }

    @ReactMethod
    fun initialize(conf: ReadableMap) = initializeSDK(conf)

    private fun sendEvent(eventName: String, params: WritableMap) {
        // JS subscribes to these events by name through the device event emitter.
        reactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
        }
    }

    @ReactMethod
    fun setShippingOptions(addressId: String, options: ReadableArray) {
        // This drops replies for a superseded address. For example, if id "1700000000000" was sent
        // and a newer address then produced "1700000000500", a late reply carrying the first id
        // returns here. Because the incoming id is non-null, a match also means an address event
        // has already stored addressCallback.
        if (this.addressId != addressId) return
        val shippingOptions = options.toShippingOptions()
        println("[AFTERPAY] setShippingOptions$shippingOptions")
        addressCallback?.invoke(ShippingOptionsSuccessResult(shippingOptions))
    }

    @ReactMethod
    fun checkout(
        token: String,
        isPickup: Boolean,
        isBuyNow: Boolean,
        isShippingOptionsRequired: Boolean,
        promise: Promise
    ) {
        // Without a foreground activity, the call rejects at once and leaves the stored promise
        // and token unchanged.
        val activity = currentActivity ?: run {
            promise.reject(BAP_CONTAINER_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }
        // Each call replaces the stored promise and token, so only the latest checkout is settled
        // by the activity result.
        checkoutPromise = promise
        checkoutToken = token

        try {
            // The handler is installed before the intent is created and started, so the checkout
            // screen can ask it for the token and report address changes.
            Afterpay.setCheckoutV2Handler(object : AfterpayCheckoutV2Handler {
                override fun didCommenceCheckout(onTokenLoaded: (Result<String>) -> Unit) {
                    println("[AFTERPAY] didCommenceCheckout")
                    // When the token is missing, the JS promise is rejected and onTokenLoaded is
                    // never called.
                    if (checkoutToken != null) {
                        onTokenLoaded(Result.success(checkoutToken!!))
                    } else {
                        checkoutPromise?.reject(BAP_TOKEN_MISSING, BAP_TOKEN_MISSING)
                    }
                }

                override fun shippingAddressDidChange(
                    address: ShippingAddress, onProvideShippingOptions: (ShippingOptionsResult) -> Unit
                ) {
                    println("[AFTERPAY] shippingAddressDidChange: $address")
                    // A millisecond timestamp becomes the id of this address. JS must echo it back
                    // to setShippingOptions, which ignores any other id.
                    addressId = System.currentTimeMillis().toString()
                    addressCallback = onProvideShippingOptions
                    val params = address.toWritableMap(addressId!!)
                    sendEvent(EVENT_BAP_ADDRESS_CHANGED, params)
                }

                override fun shippingOptionDidChange(
                    shippingOption: ShippingOption, onProvideShippingOption: (ShippingOptionUpdateResult) -> Unit
                ) {
                    println("[AFTERPAY] shippingOptionDidChange")
                    // The selected option, with both amounts, is sent to JS as
                    // BAP_DELIVERY_CHANGED.
                    sendEvent(EVENT_BAP_DELIVERY_CHANGED, shippingOption.toWritableMap())
                }
            })

            activity.startActivityForResult(
                Afterpay.createCheckoutV2Intent(
                    activity, AfterpayCheckoutV2Options(
                        isPickup, isBuyNow, isShippingOptionsRequired
                    )
                ), CHECKOUT_WITH_AFTERPAY
            )
        } catch (ex: Exception) {
            // This catch covers failures while installing the handler, building the intent or
            // starting the activity. It rejects with the exception and clears the promise, so a
            // later activity result finds no promise to settle.
            checkoutPromise?.reject(BAP_UNKNOWN_ERROR, ex)
            checkoutPromise = null
        }
    }
}
