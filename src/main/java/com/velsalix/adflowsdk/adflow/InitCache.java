/*
 * Limits initialization per API URL and target type to once every 24 hours, using a static,
 * synchronized in-memory map from "apiUrl:targetType" to the last mark time. Nothing persists
 * across process restarts.
 */
package com.velsalix.adflowsdk.adflow;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InitCache {
    private static final Map<String, Long> cache = Collections.synchronizedMap(new HashMap<>());

    public static boolean shouldInit(String apiUrl, String targetType) {
        String key = apiUrl + ":" + targetType;

        synchronized (cache) {
            if (cache.containsKey(key)) {
                long lastInitTime = cache.get(key);
                long currentTime = System.currentTimeMillis();
                long oneDayInMilliseconds = 24 * 60 * 60 * 1000;

                // A key marked at time t returns false when checked at t+23h and true at t+24h.
                return (currentTime - lastInitTime) >= oneDayInMilliseconds;
            }
            return true;
        }
    }

    public static void markInitialized(String apiUrl, String targetType) {
        String key = apiUrl + ":" + targetType;
        synchronized (cache) {
            cache.put(key, System.currentTimeMillis());
        }
    }
}
