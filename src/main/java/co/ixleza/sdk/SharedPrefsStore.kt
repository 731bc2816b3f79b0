/*
 * Persists SDK state in a private SharedPreferences file through typed getters and setters. All
 * accessors go through readValue and writeValue, which choose the SharedPreferences method from
 * the runtime type of the default or the value. Doubles are stored as strings, network intensity
 * as JSON, and per-website sessions as several keys indexed by a comma-separated list. Writes use
 * apply(), so they update memory at once and reach disk later. clearTransientData drops metric,
 * network and error keys but keeps ids and sessions.
 */
package co.ixleza.sdk

import android.content.Context
import android.content.SharedPreferences
import co.ixleza.sdk.models.metrics.Intensity
import java.util.Date
import org.json.JSONObject

class SharedPrefsStore(private val context: Context) : PreferencesStore {

    /**
     * The preferences are opened once, at construction. Renaming PREFS_NAME points to a different
     * file, and all earlier values would then appear absent.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences {
        return sharedPreferences
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> readValue(key: String, type: T): Any? = when (type) {
        is Boolean -> getPreferences().getBoolean(key, type)
        is Int -> getPreferences().getInt(key, type)
        is String -> getPreferences().getString(key, type)
        is Long -> getPreferences().getLong(key, type)
        is Float -> getPreferences().getFloat(key, type)
        // Doubles are stored as strings
        is Double -> getPreferences().getString(key, type.toString())
            ?.toDouble()

        else -> null
    }

    fun setLowerVersion(value: Boolean) = writeValue(LOWER_VERSION_KEY, value)
    fun setInfo(value: Boolean) = writeValue(INFO_KEY, value)
    /**
     * Defaults to true when the key was never written.
     */
    fun getInfo(): Boolean = readValue(INFO_KEY, true) as Boolean

    fun <T> writeValue(key: String, value: T) {
        with(getPreferences().edit()) {
            // A value of an unsupported type matches the else branch, so nothing is written even
            // though apply() still runs.
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is String -> putString(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Double -> putString(key, value.toString())
                else -> null
            }
            apply()
        }
    }

    fun getSdkErrors(defaultValue: String): String =
        readValue(SDK_ERRORS_KEY, defaultValue) as String

    fun setSdkErrors(value: String) = writeValue(SDK_ERRORS_KEY, value)

    fun setPostResult(value: String) = writeValue(POST_RESULT_KEY, value)
    /**
     * Defaults to false when the key was never written.
     */
    fun isLowerVersion(): Boolean = readValue(LOWER_VERSION_KEY, false) as Boolean

    fun getPostResult(defaultValue: String): String =
        readValue(POST_RESULT_KEY, defaultValue) as String

    fun setNetworkIntensity(value: Intensity) =
        writeValue(NETWORK_INTENSITY_KEY, JsonSerializer.toJSON(value).toString())

    /**
     * The default "{}" parses to an empty object, so the first read passes a fresh Intensity()
     * through fromJSON. Malformed stored text makes JSONObject throw.
     */
    fun getNetworkIntensity(): Intensity {
        val intensities = readValue(NETWORK_INTENSITY_KEY, "{}") as String
        return JsonSerializer.fromJSON(JSONObject(intensities), Intensity())
    }

    fun getSequenceId(defaultValue: Long): Long =
        readValue(SEQ_ID_KEY, defaultValue) as Long

    /**
     * Must stay a Long write, because getSequenceId reads with getLong and a stored Int would
     * throw.
     */
    fun setSequenceId(value: Long) = writeValue(SEQ_ID_KEY, value)

    fun getMetricTime(defaultValue: Long): Long =
        readValue(METRIC_TIME_KEY, defaultValue) as Long

    fun setMetricTime(value: Long) = writeValue(METRIC_TIME_KEY, value)

    fun getMetricDuration(defaultValue: Long): Long =
        readValue(METRIC_DURATION_KEY, defaultValue) as Long

    fun getPageViewId(defaultValue: Long): Long =
        readValue(PAGE_VIEW_ID_KEY, defaultValue) as Long

    fun setPageViewId(value: Long) = writeValue(PAGE_VIEW_ID_KEY, value)

    fun getVisitId(defaultValue: Long): Long =
        readValue(VISIT_ID_KEY, defaultValue) as Long

    fun setVisitId(value: Long) = writeValue(VISIT_ID_KEY, value)

    fun getLastRequestKey(defaultValue: Long): Long =
        readValue(LAST_REQUEST_KEY, defaultValue) as Long

    fun setLastRequestKey(value: Long) = writeValue(LAST_REQUEST_KEY, value)

    fun getDeviceIdKey(defaultValue: Long): Long =
        readValue(DEVICE_ID_KEY, defaultValue) as Long

    fun setDeviceIdKey(value: Long) = writeValue(DEVICE_ID_KEY, value)

    fun getNetworkState(defaultValue: Long): Long =
        readValue(NETWORK_STATE_KEY, defaultValue) as Long

    fun setNetworkState(value: Long) = writeValue(NETWORK_STATE_KEY, value)

    fun getLostConnection(defaultValue: Long): Long =
        readValue(LOST_CONNECTION_KEY, defaultValue) as Long

    fun setLostConnection(value: Long) = writeValue(LOST_CONNECTION_KEY, value)

    fun clearTextOptInEventJson() {
        // After removal, getTextOptInEventJson returns its default "".
        getPreferences().edit().remove(TEXT_OPT_IN_EVENT_JSON_KEY).apply()
    }

    fun getTextOptInEventJson(): String =
        readValue(TEXT_OPT_IN_EVENT_JSON_KEY, "") as String

    fun setTextOptInEventJson(value: String) =
        writeValue(TEXT_OPT_IN_EVENT_JSON_KEY, value)

    fun setLastWebsiteId(value: WebsiteId) =
        writeValue(LAST_WEBSITE_ID_KEY, value.value)

    fun getLastWebsiteId(): WebsiteId? {
        // Falls back to 0L when the key was never set. Any exception from WebsiteId.of becomes a
        // null result.
        val id = readValue(LAST_WEBSITE_ID_KEY, 0L) as Long
        return try {
            WebsiteId.of(id)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The key is a literal outside the companion constants, and clearTransientData does not remove
     * it.
     */
    fun getDuration(def: Int): Int = readValue("wdk_duration", def) as Int

    /**
     * Sequence, page view, visit, device and request ids, sessions and the last website id survive
     * this call.
     */
    fun clearTransientData() = with(getPreferences().edit()) {
        remove(METRIC_TIME_KEY)
        remove(NETWORK_INTENSITY_KEY)
        remove(POST_RESULT_KEY)
        remove(DATABASE_STORAGE_KEY)
        remove(SDK_ERRORS_KEY)
        remove(NETWORK_STATE_KEY)
        remove(METRIC_DURATION_KEY)
        apply()
    }

    /**
     * The website ids are stored as one string, such as "12,40". Each site's fields sit under
     * "12_id", "12_lastVisitId" and "12_updatedAt", and each field defaults to 0L.
     */
    fun getMultipleSessions(): HashMap<WebsiteId, VisitSession> {
        val sessions = HashMap<WebsiteId, VisitSession>()
        val websiteIds = readValue(MULTIPLE_SESSIONS_KEY, "") as String

        // Needed because splitting "" gives [""], and "".toLong() would throw.
        if (websiteIds.isEmpty()) return sessions

        websiteIds.split(",").forEach {
            // for each website, we're going to look-up for its session based on id
            val id = readValue("${it}_id", 0L) as Long
            val lastId = readValue("${it}_lastVisitId", 0L) as Long
            val timestamp = readValue("${it}_updatedAt", 0L) as Long

            // A missing timestamp becomes Date(0).
            val date = Date(timestamp)
            // A non-numeric entry makes toLong throw, and nothing here catches it.
            val websiteId = WebsiteId.of(it.toLong())
            val visitId = VisitId.createVisitId(id)
            val lastVisitId = VisitId.createVisitId(lastId)

            // Sites whose WebsiteId or VisitId comes back null are skipped rather than stored.
            if (websiteId != null && visitId != null) {
                sessions[websiteId] = VisitSession(visitId, lastVisitId, date)
            }
        }
        return sessions
    }

    /**
     * Only the id list is rewritten. Per-site keys of websites no longer in the map stay in
     * storage.
     */
    fun setMultipleSessions(value: HashMap<WebsiteId, VisitSession>) {
        val websiteIds = arrayListOf<Long>()
        value.forEach { (key, v) ->
            websiteIds.add(key.value)
            writeValue("${key.value}_id", v.visitId.value)
            writeValue("${key.value}_updatedAt", v.updatedAt.time)
            // Written only when the session has a last visit id.
            v.lastVisitId?.let { lastId -> writeValue("${key}_lastVisitId", lastId.value) }
        }
        // An empty map writes "", which getMultipleSessions reads back as no sessions.
        writeValue(MULTIPLE_SESSIONS_KEY, websiteIds.joinToString(","))
    }

    companion object StorageHolder {
        /**
         * A nullable slot for a shared PreferencesStore. Nothing in this class assigns it.
         */
        var instance: PreferencesStore? = null

        private const val PREFS_NAME = "ixleza_prefs"
        private const val LOWER_VERSION_KEY = "wdk_lower_version"
        private const val POST_RESULT_KEY = "wdk_post_result"
        private const val NETWORK_INTENSITY_KEY = "wdk_network_intensity"
        private const val SEQ_ID_KEY = "wdk_sequenceId"
        private const val METRIC_TIME_KEY = "wdk_metric_time"
        private const val METRIC_DURATION_KEY = "wdk_metric_duration"
        private const val PAGE_VIEW_ID_KEY = "wdk_pageViewId"
        private const val VISIT_ID_KEY = "wdk_visitId"
        private const val DATABASE_STORAGE_KEY = "wdk_database_storage"
        private const val SDK_ERRORS_KEY = "wdk_sdk_errors"
        private const val MULTIPLE_SESSIONS_KEY = "wdk_multiple_sessions"
        private const val INFO_KEY = "wdk_info"
        private const val LAST_REQUEST_KEY = "wdk_lastRequestKey"
        private const val DEVICE_ID_KEY = "wdk_deviceIdKey"
        private const val NETWORK_STATE_KEY = "wdk_network_state"
        private const val LOST_CONNECTION_KEY = "wdk_lost_connection"
        private const val TEXT_OPT_IN_EVENT_JSON_KEY = "text_opt_in_event_json"
        private const val LAST_WEBSITE_ID_KEY = "ixleza_last_website_id"
    }
}
