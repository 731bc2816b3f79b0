/*
 * Bridges a payment plug-in singleton to React Native JavaScript, exposing init, logout, fetch and
 * screen-launch calls. Both init variants and goToSyPi need a foreground activity and silently
 * return without one. Each fetch hands the plug-in a callback holding the JavaScript promise, and
 * that callback turns the plug-in's model objects into React maps or arrays before resolving, or
 * rejects with the failure's message. All calls share the one plug-in instance held by the module.
 */
package com.syrorel

import android.content.Intent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.firebase.FirebaseApp
import com.obrito.plugin.SynchronyPlugIn
import com.obrito.plugin.SynchronyPlugInActivity
import com.obrito.plugin.model.Account
import com.obrito.plugin.model.Offer
import com.obrito.plugin.model.Store

class SypiModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Taken once when the module is built, so every bridge method below works on this same instance.
   */
  var sypi: SynchronyPlugIn = SynchronyPlugIn.getInstance()

  override fun getName(): String {
    // JavaScript reaches this module as NativeModules.Sypi under this name.
    return "Sypi"
  }

  @ReactMethod
  fun init(environment: Int, name: String, key: String) {
    // These calls have no promise, so a skipped init gives JavaScript no sign that it did nothing.
    if (currentActivity == null) return

    // Same call as initWithHost, with the host slot left null.
    sypi.initialize(currentActivity, environment, name, key, null as String?, firebaseSenderId())
  }

  @ReactMethod
  fun initWithHost(environment: Int, hostUrl: String, name: String, key: String) {
    if (currentActivity == null) return

    sypi.initialize(currentActivity, environment, name, key, hostUrl, firebaseSenderId())
  }

  /** The sender of the app's Firebase project: the plug-in takes its pushes and sends its token. */
  private fun firebaseSenderId() = FirebaseApp.getApps(reactApplicationContext).firstOrNull()?.options?.gcmSenderId

  @ReactMethod
  fun logout(promise: Promise) {
    sypi.logOut()
    // Resolves as soon as logOut returns, carrying no result from the plug-in back to JavaScript.
    promise.resolve(null)
  }

  @ReactMethod
  fun fetchAccount(promise: Promise) {
    sypi.fetchAccount(FetchAccountCallback(promise), false)
  }

  @ReactMethod
  fun fetchOffers(promise: Promise) {
    sypi.fetchOffers(FetchOffersCallback(promise), false)
  }

  @ReactMethod
  fun fetchSnapshot(promise: Promise) {
    sypi.fetchSnapshot(FetchSnapshotCallback(promise), false)
  }

  @ReactMethod
  fun goToSyPi() {
    if (currentActivity == null) return

    val intent = Intent(currentActivity,SynchronyPlugInActivity::class.java)
    currentActivity?.startActivity(intent)
  }

  /*
  Promise Callbacks
  */

  class FetchAccountCallback(val promise: Promise) : SynchronyPlugIn.AccountCallback {
    override fun onSuccess(data: Account?) {
      val response = Arguments.createMap()

      // A null account rejects the promise rather than resolving an empty map.
      if (data == null) {
        promise.reject("SYPI ERROR"," JSON CAST FAILED")
      } else {
        response.putString("firstName",data.firstName)
        // Keys the Account here does not fill are still sent as explicit nulls, so JavaScript
        // always sees the same key set.
        response.putString("middleName",null)
        response.putString("lastName",data.lastName)
        response.putString("socSecNumber",null)
        response.putString("salutation",null)
        response.putString("suffix",null)
        response.putString("email",null)

        promise.resolve(response)
      }
    }

    override fun onFailure(e: Exception?) {
      // A null exception rejects with a null message.
      promise.reject("SypiModule Error", e?.message)
    }
  }

  class FetchOffersCallback(val promise: Promise) : SynchronyPlugIn.OffersCallback {
    override fun onSuccess(data: List<Offer>?, stores: Map<Long, Store>?) {
      val response = Arguments.createArray()

      // A null list resolves an empty array, and null entries are skipped, so a list [offerA,
      // null, offerB] resolves to two maps.
      for (offer in data ?: emptyList()) {
        val pertinentOffer = offer ?: continue
        val mapped = Arguments.createMap()
        mapped.putString("id",pertinentOffer.code)
        mapped.putString("headline",pertinentOffer.title)
        mapped.putString("subhead",pertinentOffer.shortDescription)
        mapped.putString("detailed",pertinentOffer.longDescription)
        mapped.putString("disclosure",pertinentOffer.linkText)
        // Sent as null to keep every offer map's keys uniform.
        mapped.putString("footnote",null)

        response.pushMap(mapped)
      }

      promise.resolve(response)
    }

    override fun onFailure(e: Exception?) {
      promise.reject("SypiModule Error", e?.message)
    }
  }

  class FetchSnapshotCallback(val promise: Promise) : SynchronyPlugIn.SnapshotCallback {
    override fun onSuccess(data: List<Account>?) {
      // Each account goes to JavaScript as a map of its card ending, amounts and due date.
      val response = Arguments.createArray()
      // As with offers, a null list resolves an empty array rather than rejecting.
      for (account in data ?: emptyList()) {
        val mapped = Arguments.createMap()
        // Each value goes over as the string the account already holds, with no formatting done
        // here.
        mapped.putString("accountEnding", account.accountLast4)
        mapped.putString("currentBalance", account.currentBalance)
        mapped.putString("availableCredit", account.availableCredit)
        mapped.putString("creditLimit", account.totalCreditLimit)
        mapped.putString("minimumDue", account.minPaymentDue)
        mapped.putString("paymentDueDate", account.paymentDueDate)
        mapped.putString("cardArtLabel", account.cardArtLabel)
        response.pushMap(mapped)
      }
      promise.resolve(response)
    }

    override fun onFailure(e: Exception?) {
      // Same rejection code as the other callbacks, so JavaScript cannot tell from the code alone
      // which fetch failed.
      promise.reject("SypiModule Error", e?.message)
    }
  }
}
