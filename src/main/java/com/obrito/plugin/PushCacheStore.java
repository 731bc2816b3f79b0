package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

/**
 * Stores cached push data in SharedPreferences.
 */
public class PushCacheStore {
  public final SharedPreferences prefs;
  public final int cacheId;

  public final JsonParser jsonParser = new JsonParser();

  public PushCacheStore(Context context, int cacheId) {
    // One preferences file per cacheId, so stores with different ids never share keys.
    this.prefs = context.getApplicationContext().getSharedPreferences(
      "gpPushCacheController" + cacheId, Context.MODE_PRIVATE);
    this.cacheId = cacheId;
  }

  /**
   * Creates a key for a push notification with the assigned index value.
   * @param source The source key for the storage type.
   * @param updateId The event id for the storage type.
   * @return The updateId key for the source.
   */
  public String buildKey(String source, int updateId) {
    // Locale.US keeps the digits ASCII. For example, "offers" and 3 give "offers_3".
    return String.format(Locale.US, "%s_%d", source, updateId);
  }

  /**
   * Creates a key for a push notification expiration time to be assigned to the push
   * notification.
   * @param source THe source key
   * @param updateId The updateId
   * @return An expiration key for the updateId and source.
   */
  public String buildExpiryKey(String source, int updateId) {
    // For example, "offers" and 3 give "offers_3_expires".
    return String.format(Locale.US, "%s_%d_expires", source, updateId);
  }

  public void put(String source, JsonObject data, int updateId, Long expires) {
    String key = buildKey(source, updateId);
    SharedPreferences.Editor e = this.prefs.edit();
    // Data and expiry go in one edit, so they are written together. A null expires leaves any
    // earlier expiry for this key in place.
    e.putString(key, data.toString());
    if (expires != null) {
      e.putLong(buildExpiryKey(source, updateId), expires);
    }
    // commit writes synchronously and blocks the calling thread.
    e.commit();
  }

  /**
   * The data cached for the source and updateId, or null when none is cached or its expiry time
   * has passed.
   */
  public JsonObject get(String source, int updateId) {
    String data = prefs.getString(buildKey(source, updateId), null);
    if (data == null || System.currentTimeMillis() > prefs.getLong(buildExpiryKey(source, updateId), Long.MAX_VALUE)) {
      return null;
    }
    return jsonParser.parse(data).getAsJsonObject();
  }
}
