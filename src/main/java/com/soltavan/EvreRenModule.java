/*
 * Exposes two promise-based methods to JavaScript that relay to the EvreRen SDK singleton. One
 * returns the SDK's request headers as a JSON string. The other hands a response body to the SDK
 * and resolves with whatever the SDK returns.
 */
package com.soltavan;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evreren.mobile_sdk.EvreRen;
import com.evreren.mobile_sdk.EvreRenChallengeResult;

import org.json.JSONObject;

public class EvreRenModule extends ReactContextBaseJavaModule {
  EvreRenModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return "EvreRenModule";
  }

  @ReactMethod
  public void getHTTPHeaders(Promise promise) {
    // The header map is wrapped in a JSONObject so JavaScript receives one string rather than a
    // native map.
    JSONObject jsonObject = new JSONObject(EvreRen.INSTANCE.headersForURLRequest(null));
    promise.resolve(jsonObject.toString());
  }

  @ReactMethod
  public void handleResponse(String json, Integer statusCode, String error, Promise promise) {
    promise.resolve(EvreRen.INSTANCE.handleResponse(json, null, (validationResponse) -> {
      EvreRenChallengeResult solved = EvreRenChallengeResult.SOLVED;
      return null;
    }));
  }
}
