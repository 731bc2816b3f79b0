/*
 * Connects JavaScript calls to the MelrifenData SDK. configure builds the SDK settings from a JS
 * map. The four promise-taking methods each build a request, start it in a new IO coroutine and
 * settle the JS promise from the SDK's NetworkResponse callback. Outfit and replacement results go
 * back to JS as Gson JSON strings, and tracking calls resolve with true. Tracking payloads come in
 * as JSON strings, are parsed into local model classes and are then converted to SDK types.
 */
package com.garravel

import android.app.Application

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.garravel.model.ReplacementItems
import com.melrifen.styliticsdata.MelrifenData
import com.melrifen.styliticsdata.config.DataApisHost
import com.melrifen.styliticsdata.config.TrackingApisHost
import com.melrifen.styliticsdata.model.MelrifenConfig
import com.melrifen.styliticsdata.model.engagements.EngagementInfo
import com.melrifen.styliticsdata.model.engagements.EngagementsTrackingInfo
import com.melrifen.styliticsdata.model.purchase.PurchasedItemInfo
import com.melrifen.styliticsdata.model.purchase.PurchasedItems
import com.melrifen.styliticsdata.network.NetworkResponse
import com.melrifen.styliticsdata.tracking.engagements.Event

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.Outfit
import unnamed.OutfitItem
import unnamed.Outfits

class MelrifenModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * React Native registers the module under this string, so JavaScript reaches it as
   * NativeModules.Melrifen.
   */
  override fun getName(): String {
    return "Melrifen"
  }

  /**
   * A call that fails before it settles (one made before configure, say) rejects its promise
   * instead of crashing the app.
   */
  private fun rejectOnError(promise: Promise) = CoroutineExceptionHandler { _, error -> promise.reject(error) }

  @ReactMethod
  fun configure(configuration: ReadableMap) {
    // A missing client key becomes an empty string and is still passed to the config, not
    // rejected.
    val client = configuration.getString("client") ?: ""
    // One flag chooses both the data host and the tracking host; if the key is absent, both use
    // Production.
    val isStaging = if (configuration.hasKey("staging")) {
      configuration.getBoolean("staging")
    } else {
      false
    }

    val isDebugMode = if (configuration.hasKey("debug")) {
      configuration.getBoolean("debug")
    } else {
      false
    }

    // configure has no promise, so a failure here is only printed, and JavaScript gets no error.
    try {
      // The SDK's configure takes an Application, so the application context is cast to one.
      val application = reactApplicationContext.applicationContext as Application
      MelrifenConfig(
        client,
        null,
        isDebugMode,
        if (isStaging) DataApisHost.Staging else DataApisHost.Production,
        if (isStaging) TrackingApisHost.Staging else TrackingApisHost.Production,
        null,
        apiKey = configuration.getString("apiKey"),
      ).let { config -> MelrifenData.configure(application, config) }
    } catch (error: Exception) {
      error.printStackTrace()
    }
  }
  
  
  @ReactMethod
  fun getOutfits(filter: ReadableMap, promise: Promise) {
    // These values are read before the coroutine starts, so a missing value throws to the bridge
    // instead of rejecting through rejectOnError.
    val username = filter.getString("username")!!
    val itemNumber = filter.getString("itemNumber")!!
    val itemNumberType = filter.getString("itemNumberType")!!
    // Map the JS keys to the API's query parameter names
    val newFilter = mapOf(
      "username" to username,
      "item_number" to itemNumber,
      "item_number_type" to itemNumberType,
    )

    // Each call creates its own scope on the IO dispatcher, and the handler rejects the promise if
    // the block throws.
    CoroutineScope(Dispatchers.IO).launch(rejectOnError(promise)) {
      // The callback settles the promise exactly once, on whichever of the three response kinds
      // arrives.
      MelrifenData.outfits(newFilter, shouldEnableMixAndMatch = true, response = {
        when (it) {
          is NetworkResponse.Success -> promise.resolve(Gson().toJson(Outfits(it.body!!)))
          is NetworkResponse.ApiError -> promise.reject(it.error)
          is NetworkResponse.NetworkError -> promise.reject(it.throwable)
        }
      })
    }
  }
  
  @ReactMethod
  fun getReplacements(options: ReadableMap, promise: Promise) {
    // ids is forwarded as one string, not as a list.
    val ids = options.getString("ids")!!
    val requestId = options.getString("requestId")!!
    val newOptions = mapOf(
      "ids" to ids,
      "request_id" to requestId
    )

    // Replacements use the same launch-and-callback pattern as getOutfits, with the body wrapped
    // in ReplacementItems before it is serialized.
    CoroutineScope(Dispatchers.IO).launch(rejectOnError(promise)) {
      MelrifenData.replacements(newOptions, response = {
        when (it) {
          is NetworkResponse.Success -> promise.resolve(Gson().toJson(ReplacementItems(it.body!!)))
          is NetworkResponse.ApiError -> promise.reject(it.error)
          is NetworkResponse.NetworkError -> promise.reject(it.throwable)
        }
      })
    }
  }

  @ReactMethod
  fun trackEngagement(
    eventName: String,
    outfitString: String?,
    outfitItemString: String?,
    replacementItemString: String?,
    position: Int,
    promise: Promise
  ) {
    // The match is exact and case-sensitive, so "click" maps to null and is rejected below.
    val event = when (eventName) {
      "ADD_TO_CART" -> Event.ADD_TO_CART
      "LOAD" -> Event.LOAD
      "SWAP" -> Event.SWAP
      "VIEW" -> Event.VIEW
      "CLICK" -> Event.CLICK
      "HOVER" -> Event.HOVER
      "VISIT" -> Event.VISIT
      "JUMPLINK" -> Event.JUMPLINK
      else -> null
    }

    // An unknown event name is rejected at once, before any coroutine starts.
    if (event == null) {
      promise.reject("Unsupported event name")
      return
    }

    CoroutineScope(Dispatchers.IO).launch(rejectOnError(promise)) {
      // Pick the engagement kind from whichever JSON payloads were passed
      val info = try {
        // Outfit, item and replacement together make a Replacement, which ignores position. An
        // outfit with only one of the other two makes OutfitData: for example, outfit plus item
        // without a replacement drops the item. An item alone makes OutfitItemData.
        if (outfitString != null) {
          if (outfitItemString != null && replacementItemString != null) {
            EngagementInfo.Replacement(
              Gson().fromJson(outfitString, Outfit::class.java).toOutfit(),
              Gson().fromJson(outfitItemString, OutfitItem::class.java).toOutfitItem(),
              Gson().fromJson(replacementItemString, OutfitItem::class.java).toOutfitItem(),
            )
          } else {
            EngagementInfo.OutfitData(
              Gson().fromJson(outfitString, Outfit::class.java).toOutfit(),
              position,
            )
          }
        } else if (outfitItemString != null) {
          EngagementInfo.OutfitItemData(
            Gson().fromJson(outfitItemString, OutfitItem::class.java).toOutfitItem(),
            position,
          )
        } else {
          null
        }
      } catch (error: Exception) {
        // Malformed JSON rejects with the parse exception, and return@launch stops before any
        // tracking request.
        promise.reject(error)
        return@launch
      }

      // This happens only when neither outfitString nor outfitItemString was given.
      if (info == null) {
        promise.reject("Not enough data", "Not enough data")
        return@launch
      }

      // The event and the payload are paired into a single request for the engagements call.
      val trackingInfo = EngagementsTrackingInfo(event, info)
      MelrifenData.engagements(trackingInfo, response = {
        when (it) {
          is NetworkResponse.Success -> promise.resolve(true)
          is NetworkResponse.ApiError -> promise.reject(it.error)
          is NetworkResponse.NetworkError -> promise.reject(it.throwable)
        }
      })
    }
  }

  @ReactMethod
  fun trackPurchase(orderId: String, currency: String, itemStrings: ReadableArray, promise: Promise) {
    CoroutineScope(Dispatchers.IO).launch(rejectOnError(promise)) {
      // The items keep the order of the JS array.
      val items = ArrayList<PurchasedItemInfo>()
      try {
        // One bad element rejects the whole purchase and nothing is sent, while an empty array
        // sends an empty item list.
        for (i in 0 until itemStrings.size()) {
          // The JSON is parsed into the local unnamed.PurchasedItemInfo, which is fully qualified
          // because the SDK class has the same name, and then converted.
          items.add(
            Gson().fromJson(itemStrings.getString(i), unnamed.PurchasedItemInfo::class.java)
              .toPurchasedItemInfo()
          )
        }
      } catch (error: Exception) {
        promise.reject(error)
        return@launch
      }

      // The constructor takes currency, items and orderId, which is not the order of this method's
      // parameters.
      val purchasedItems = PurchasedItems(currency, items, orderId)
      MelrifenData.purchases(purchasedItems, response = {
        when (it) {
          is NetworkResponse.Success -> promise.resolve(true)
          is NetworkResponse.ApiError -> promise.reject(it.error)
          is NetworkResponse.NetworkError -> promise.reject(it.throwable)
        }
      })
    }
  }

}
