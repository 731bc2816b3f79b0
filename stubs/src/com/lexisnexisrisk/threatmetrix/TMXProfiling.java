// Stand-in for the ThreatMetrix device-profiling SDK (not served here): profiles the device under a session id on a
// background thread (its attributes, kept per session) and tells the notifier how it ended.
package com.lexisnexisrisk.threatmetrix;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TMXProfiling {
    private static final TMXProfiling instance = new TMXProfiling();
    final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();

    public static TMXProfiling getInstance() {
        return instance;
    }

    public TMXProfilingHandle profile(TMXProfilingOptions options, TMXEndNotifier notifier) {
        String sessionId = options.sessionId != null && !options.sessionId.isEmpty()
                ? options.sessionId : UUID.randomUUID().toString().replace("-", "");
        TMXProfilingHandle handle = new TMXProfilingHandle(sessionId);
        new Thread(() -> {
            TMXProfilingHandle.Result result;
            try {
                Map<String, String> profile = new HashMap<>();
                profile.put("manufacturer", Build.MANUFACTURER);
                profile.put("model", Build.MODEL);
                profile.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
                profiles.put(sessionId, profile);
                result = new TMXProfilingHandle.Result(sessionId, TMXStatusCode.TMX_OK);
            } catch (RuntimeException e) {
                result = new TMXProfilingHandle.Result(sessionId, TMXStatusCode.TMX_Internal_Error);
            }
            notifier.complete(result);
        }).start();
        return handle;
    }
}
