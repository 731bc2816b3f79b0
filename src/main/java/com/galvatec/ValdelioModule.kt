/*
 * Exposes a reviews SDK to React Native as a native module under the name returned by getName.
 * initialize must run first: it sets up the SDK singleton, and both network methods build a
 * conversations client from that singleton each time they are called. Each network method builds
 * its request on the calling thread, then posts the asynchronous load to the main looper. Its
 * callbacks convert SDK results into bridge arrays and maps, then resolve or reject the JavaScript
 * promise.
 */
package com.galvatec

import android.app.Application
import android.os.Handler
import com.valdelio.bvandroidsdk.Action
import com.valdelio.bvandroidsdk.BVConfig
import com.valdelio.bvandroidsdk.BVConversationsClient
import com.valdelio.bvandroidsdk.BVSDK
import com.valdelio.bvandroidsdk.BazaarEnvironment
import com.valdelio.bvandroidsdk.BazaarException
import com.valdelio.bvandroidsdk.ConversationsCallback
import com.valdelio.bvandroidsdk.ConversationsSubmissionCallback
import com.valdelio.bvandroidsdk.ConversationsSubmissionException
import com.valdelio.bvandroidsdk.Photo
import com.valdelio.bvandroidsdk.ReviewOptions
import com.valdelio.bvandroidsdk.ReviewResponse
import com.valdelio.bvandroidsdk.ReviewSubmissionRequest
import com.valdelio.bvandroidsdk.ReviewSubmissionResponse
import com.valdelio.bvandroidsdk.ReviewsRequest
import com.valdelio.bvandroidsdk.SortOrder
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray

/**
 * Methods marked ReactMethod are callable from JavaScript; the two network methods report back
 * only through the Promise given as their last argument.
 */
class ValdelioModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return "Valdelio"
  }
  
  /**
   * Returns nothing, so callers cannot await setup; a second call with other keys or environment
   * changes nothing, because the builder runs only when getInstance throws.
   */
  @ReactMethod(isBlockingSynchronousMethod = false)
  fun initialize(conf: ReadableMap) {
    val prod: Boolean = conf.getBoolean("prod")
    val clientId: String? = conf.getString("clientId")
    val conversationsKey: String? = conf.getString("conversationsKey")
    val curationsKey: String? = conf.getString("curationsKey")
    val recommendationKey: String? = conf.getString("recommendationKey")

    // getInstance throws while the SDK has not been set up yet
    try {
      BVSDK.getInstance()
    } catch (e: IllegalStateException) {
      // The prod flag picks PRODUCTION, otherwise STAGING; the key strings are nullable and go to
      // the config builder unchanged.
      BVSDK.builderWithConfig(
        reactApplicationContext.getApplicationContext() as Application,
        if (prod) BazaarEnvironment.PRODUCTION else BazaarEnvironment.STAGING,
        BVConfig.Builder()
          .clientId(clientId)
          .apiKeyConversations(conversationsKey)
          .apiKeyCurations(curationsKey)
          .apiKeyShopperAdvertising(recommendationKey)
          .build()
      ).build();
    }
  }

  @ReactMethod
  fun getProductReviewsWithId(id: String, limit: Int, offset: Int, promise: Promise) {
    // Reviews come newest first by submission time; limit and offset page through them, so limit
    // 10 with offset 20 asks for the third page of ten.
    val request = ReviewsRequest.Builder(id, limit, offset)
      .addSort(ReviewOptions.Sort.SubmissionTime, SortOrder.DESC)
      .build()

    // Requires initialize to have set up the SDK first, since getInstance throws before that.
    val client = BVConversationsClient.Builder(BVSDK.getInstance()).build()

    Handler(reactApplicationContext.mainLooper).post {
      client.prepareCall(request).loadAsync(object : ConversationsCallback<ReviewResponse> {
        override fun onSuccess(response: ReviewResponse) {
          val result = Arguments.createArray()
          
          if (response.results.isEmpty()) {
            promise.resolve(result)
            return
          }

          // Each review becomes one map, pushed in the order the response lists them.
          response.results.forEach { review ->
            val photos: WritableArray = Arguments.createArray()
              // The photo list may be null and non-Photo entries are dropped; a photo without
              // content or a normal URL adds nothing, so this array can be shorter than the photo
              // list or empty.
              review.photos
                ?.filterIsInstance<Photo>()
                ?.forEach { photo ->
                  photo.content?.normalUrl?.let {
                    photos.pushString(it)
                  }
                }

            val reviewResult = Arguments.createMap().apply {
              putString("title", review.title)
              putString("reviewId", review.id)
              putString("userNickname", review.userNickname)
              putString("reviewText", review.reviewText)
              putInt("rating", review.rating)
              putString("ratingRange", review.ratingRange)
              putArray("normalPhotoURLs", photos)
              // Instant.toString gives an ISO-8601 instant in UTC, ending in Z.
              putString("submissionTime", review.submissionDate.toInstant().toString())
            }
            result.pushMap(reviewResult)
          }

          promise.resolve(result)
        }

        override fun onFailure(exception: BazaarException) {
          // Rejects with the SDK exception itself, so its message reaches JavaScript.
          promise.reject(exception)
        }
      })
    }
  }

  @ReactMethod
  fun submitReview(productId: String, title: String, text: String, rating: Int, userId: String, nickname: String, promise: Promise) {
    // Terms acceptance is always sent as true; callers cannot set it.
    val request = ReviewSubmissionRequest.Builder(Action.Submit, productId)
      .rating(rating)
      .title(title)
      .reviewText(text)
      .userId(userId)
      .userNickname(nickname)
      .agreedToTermsAndConditions(true)
      .build()

    val client = BVConversationsClient.Builder(BVSDK.getInstance()).build()

    Handler(reactApplicationContext.mainLooper).post {
      client.prepareCall(request).loadAsync(object : ConversationsSubmissionCallback<ReviewSubmissionResponse> {
        override fun onSuccess(response: ReviewSubmissionResponse) {
          // Resolves with the submitted inputs echoed back, not with values read from the
          // response.
          var result = Arguments.createMap().apply {
            putString("title", title)
            putString("userNickname", nickname)
            putString("reviewText", text)
            putInt("rating", rating)
          }
          promise.resolve(result)
        }

        override fun onFailure(exception: ConversationsSubmissionException) {
          // Field errors take precedence; general errors are used only when there are none
          val builder = StringBuilder("")
          // Every message is followed by a newline, so messages first and second give first,
          // newline, second, newline.
          exception.fieldErrors?.forEach { builder.append(it.message).append('\n') }
          if (builder.isEmpty()) exception.errors?.forEach { builder.append(it.message).append('\n') }
          // When neither list yields a message, the original exception is passed through instead.
          if (builder.isNotEmpty()) {
            promise.reject(Exception(builder.toString()))
          } else {
            promise.reject(exception)
          }
        }
      })
    }
  }
}
