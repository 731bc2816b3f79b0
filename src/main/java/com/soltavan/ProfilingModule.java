/*
 * Runs a device-profiling pass with the ThreatMetrix SDK for a session id supplied from
 * JavaScript. The promise settles from the SDK's completion callback: it resolves with the session
 * id the result reports, or rejects with a message that includes the status.
 */
package com.soltavan;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lexisnexisrisk.threatmetrix.TMXEndNotifier;
import com.lexisnexisrisk.threatmetrix.TMXProfiling;
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle;
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions;

public class ProfilingModule extends ReactContextBaseJavaModule {
  /**
   * Holds the handle of the latest profiling run; each call overwrites it.
   */
  private TMXProfilingHandle profileHandle;

  ProfilingModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return "ProfilingModule";
  }

  @ReactMethod
  public void profileDeviceWithSessionId(String sessionId, Promise promise) {
    TMXProfilingOptions options = new TMXProfilingOptions().setSessionID(sessionId);
    // The promise settles later in complete, not when this method returns.
    profileHandle = TMXProfiling.getInstance().profile(options, new TMXEndNotifier() {
      @Override
      public void complete(TMXProfilingHandle.Result result) {
        String sessionID = result.getSessionID();

        // Only a status whose string form is "Okay", together with a non-null session id, resolves
        // the promise; any other outcome rejects it.
        if ("Okay".equals(result.getStatus().toString())) {
          if (sessionID != null) {
            promise.resolve(sessionID);
            return;
          }
        }
        promise.reject("PROFILING_FAILED", "Profiling finished with status " + result.getStatus());
      }
    });
  }
}
