/*
 * Builds telemetry events as JSON and sends each one through a shared API client. Each event
 * method sets an event name, and then one of two paths adds timing. Static events use class-wide
 * timestamps, while instance events use a per-object last-event time that is seeded from the
 * class-wide one. Both paths end in createCommonData, which adds device, app and SDK fields and
 * wraps the event with a session id. initSdkEvent must run before any other event, since it
 * creates the client every send uses and records the launch time that the timing code subtracts
 * from.
 */
package com.velsalix.adflowsdk.adflow;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.velsalix.adflowsdk.adflow.networking.APIClient;
import com.velsalix.adflowsdk.adflow.networking.IApiClient;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class TelemetrySDK {

    /**
     * Shared by all instances and created only in initSdkEvent.
     */
    private static IApiClient apiClient;
    public String orderId = "";
    /**
     * sourceid, configid and implementationType are set together by setAdUrlIds and copied into
     * every event.
     */
    private static String sourceid = "";
    private static String configid = "";
    private static Context ctx;

    public static String sdkVersion ;
    public static String sdkWrapperVersion = "";
    public static String sdkWrapperName = "";
    public static String referer;
    private static String implementationType = "";
    private Boolean firstShow = true;
    /**
     * Set on each initSdkEvent call; timeSinceLaunch in both timing paths is measured from it.
     */
    private static Date SDKLaunchTime;
    /**
     * Time of this instance's last event; null until its first event, when it is seeded from
     * statLastEventCalledTime.
     */
    private Date lastEventCalledTime;
    /**
     * Time of the last static-path event; the instance path reads it but never updates it.
     */
    private static Date statLastEventCalledTime;
    /**
     * Last count passed to setOffersCount, sent as offersAvailable on every instance event; 0
     * until set.
     */
    private long offersAvailable;
    /**
     * One random id per class load, sent in every event's partnerData and used as the session id
     * whenever a caller passes null.
     */
    public static String appSessionId = UUID.randomUUID().toString();

    private static String apiKey;

    protected static void setAdUrlIds(String sourceId, String configId, String implementationType) {
        sourceid = sourceId;
        configid = configId;
        TelemetrySDK.implementationType = implementationType;
    }

    protected void setOffersCount(long offersCount) {
        this.offersAvailable = offersCount;
    }

    public static void initSdkEvent(String telemetrySessionId) {
        // The key and referrer are copied from the static wrapper at this moment, so later changes
        // there are not seen until initSdkEvent runs again.
        apiKey = FluentAdflowStaticWrapper.apiKey;
        referer = FluentAdflowStaticWrapper.referrer;
        sdkVersion = "2.0.8";
        // The telemetry host is a setting (a system property), with the service's own host as default.
        apiClient = new APIClient("https://api.telemetry.example/api/", System.getProperty("adflow.telemetry.url", "https://track.telemetry.example"));
        // The launch time is set before sdk_initialized is sent; with no earlier static event,
        // that event reports zero for both times.
        SDKLaunchTime = new Date();
        JsonObject instanceData = new JsonObject();
        instanceData.addProperty("eventName", "sdk_initialized");
        sendEvent(instanceData, telemetrySessionId);
    }

    public static void setContext(Context context) {
        ctx = context;
    }

    public static void urlRetrieved(String telemetrySessionId) {
        JsonObject instanceData = new JsonObject();
        instanceData.addProperty("eventName", "url-retrieved");
        sendEvent(instanceData, telemetrySessionId);
    }

    public void partnerDataPassed(HashMap<String, String> PartnerObj, String telemetrySessionId) {
        JsonObject instanceData = new JsonObject();
        instanceData.addProperty("eventName", "partner-data-passed");
        JsonObject partnerData = new JsonObject();
        // Map entries become string properties; a key named appSessionId is overwritten by the
        // next line, since addProperty replaces an existing member.
        for (Map.Entry<String, String> entry : PartnerObj.entrySet()) {
            partnerData.addProperty(entry.getKey(), entry.getValue());
        }
        partnerData.addProperty("appSessionId",appSessionId);
        instanceData.add("partnerData", partnerData);
        // Uses the instance path, so this event also carries offersAvailable and this object's
        // timing.
        sendEvent(this, instanceData, telemetrySessionId);
    }

    public static void urlEmpty(String telemetrySessionId) {
        JsonObject instanceData = new JsonObject();
        instanceData.addProperty("eventName", "url-empty");
        sendEvent(instanceData, telemetrySessionId);
    }


    public void unitLaunched(String telemetrySessionId) {
        JsonObject instanceData = new JsonObject();
        instanceData.addProperty("eventName", "unit-launched");
        sendEvent(this, instanceData, telemetrySessionId);
    }

    public void unitDisplayed(String telemetrySessionId) {
        JsonObject instanceData = new JsonObject();
        instanceData.addProperty("eventName", "unit-displayed");
        sendEvent(this, instanceData, telemetrySessionId);
    }

    public void unitNoOffers(String telemetrySessionId) {
        JsonObject instanceData = new JsonObject();
        instanceData.addProperty("eventName", "unit-no-offers");
        sendEvent(this, instanceData, telemetrySessionId);
    }

    public void unitTimeout(String telemetrySessionId) {
        JsonObject instanceData = new JsonObject();
        instanceData.addProperty("eventName", "unit-timeout");
        sendEvent(this, instanceData, telemetrySessionId);
    }



    /**
     * Instance path: adds per-object timing and the offer count, then the common fields; a null
     * session id falls back to appSessionId.
     */
    private static void sendEvent(TelemetrySDK tele, JsonObject ins, String telemetrySessionId) {
        ins = tele.createInstanceData(ins);
        JsonObject ds = createCommonData(ins, telemetrySessionId != null ? telemetrySessionId : appSessionId );
        telemetryApiCall(ds);
    }

    /**
     * Static path: adds class-wide timing only, with no offersAvailable, then the common fields.
     */
    private static void sendEvent(JsonObject ins, String telemetrySessionId) {
        JsonObject ds = createStaticData(ins);
        ds = createCommonData(ds, telemetrySessionId != null ? telemetrySessionId : appSessionId);
        telemetryApiCall(ds);
    }

    private static void telemetryApiCall(JsonObject ds) {
        apiClient.telemetryApiCall(ds);
    }

    /**
     * Returns the host app's versionName, or an empty string when no context is set or the lookup
     * throws.
     */
    private static String getAppVersion() {
        String version = "";
        try {
            if (ctx != null) {
                version = ctx.getPackageManager()
                        .getPackageInfo(ctx.getPackageName(), 0).versionName;
            }

        } catch (Exception e) {
            version = "";
            e.printStackTrace();
        }
        return version;
    }

    private static String getAppName() {
        String appName = "";
        try {
            if (ctx != null) {
                ApplicationInfo applicationInfo = ctx.getApplicationInfo();
                int stringId = applicationInfo.labelRes;
                // labelRes 0 means the label is not a string resource, so it is read through the
                // package manager instead.
                appName = stringId == 0 ? ctx.getPackageManager().getApplicationLabel(applicationInfo).toString() : ctx.getString(stringId);
            }

        } catch (Exception e) {
            appName = "";
            e.printStackTrace();
        }
        return appName;
    }

    private JsonObject createInstanceData(JsonObject instanceData) {
        Logger.d("event data", "===========" + (this.lastEventCalledTime == null ? "null" : this.lastEventCalledTime.toString()) + "=============================");
        // An instance's first event starts from the last static event time. E.g. launch at 0 ms,
        // last static event at 2000 ms and this event at 5000 ms give timeSinceLaunch 5000 and
        // timeOnPage 3000.
        if (this.lastEventCalledTime == null) {
            this.lastEventCalledTime = statLastEventCalledTime;
        }
        long timeSinceLaunch = 0;
        long timeOnPage = 0;
        // If neither time exists, both values stay 0.
        if (this.lastEventCalledTime != null) {
            Date curr = new Date();
            timeSinceLaunch = curr.getTime() - SDKLaunchTime.getTime();
            timeOnPage = curr.getTime() - this.lastEventCalledTime.getTime();
        }
        this.lastEventCalledTime = new Date();
        // Keeps any partnerData already present, so createCommonData adds to the same object.
        JsonObject partnerData = instanceData.has("partnerData") ? instanceData.getAsJsonObject("partnerData") : new JsonObject();
        instanceData.add("partnerData", partnerData);
        instanceData.addProperty("offersAvailable", offersAvailable);
        instanceData.addProperty("timeSinceLaunch", timeSinceLaunch);
        instanceData.addProperty("timeOnPage", timeOnPage);
        return instanceData;
    }

    private static JsonObject createStaticData(JsonObject instanceData) {
        long timeSinceLaunch = 0;
        long timeOnPage = 0;
        if (statLastEventCalledTime != null) {
            Date curr = new Date();
            timeSinceLaunch = curr.getTime() - SDKLaunchTime.getTime();
            timeOnPage = curr.getTime() - statLastEventCalledTime.getTime();
        }
        // Every static event moves the class-wide time forward, which also moves where a new
        // instance's first timing starts.
        statLastEventCalledTime = new Date();
        instanceData.addProperty("timeSinceLaunch", timeSinceLaunch);
        instanceData.addProperty("timeOnPage", timeOnPage);
        return instanceData;
    }

    private static JsonObject createCommonData(JsonObject instanceData, String telemetrySessionId) {
        Calendar cal = Calendar.getInstance();
        // Formatted in UTC to milliseconds; the pattern has no zone field, so the Z is appended by
        // hand.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timestamp = sdf.format(cal.getTime()) + "Z";
        String APP_VERSION = getAppVersion();
        String APP_NAME = getAppName();
        String OSVersion = Build.VERSION.RELEASE;
        String dnum = Build.MODEL;
        String deviceModel = dnum + " - " + dnum;
        instanceData.addProperty("deviceModel", deviceModel);
        instanceData.addProperty("deviceOsVersion", OSVersion);
        instanceData.addProperty("deviceOsName", "Android");
        instanceData.addProperty("clientAppName", APP_NAME);
        instanceData.addProperty("clientAppVersion", APP_VERSION);
        instanceData.addProperty("timestamp", timestamp);
        // Static events arrive without partnerData, so a new object is created here and the common
        // partner fields are always present.
        JsonObject partnerData = instanceData.has("partnerData") ? instanceData.getAsJsonObject("partnerData") : new JsonObject();
        partnerData.addProperty("implementationType", implementationType);
        partnerData.addProperty("referer", referer);
        partnerData.addProperty("deviceAdvertisingId", AdvertisingManager.getGAID());
        partnerData.addProperty("appSessionId",appSessionId);
        instanceData.addProperty("origin", "fluent-adflow-android-sdk");
        instanceData.add("partnerData", partnerData);
        instanceData.addProperty("partnerId", apiKey);
        instanceData.addProperty("sdkWrapperName", sdkWrapperName);
        instanceData.addProperty("sdkWrapperVersion", sdkWrapperVersion);
        instanceData.addProperty("sdkName", "fluent-adflow-android-sdk");
        instanceData.addProperty("sdkVersion", sdkVersion);
        instanceData.addProperty("sourceId", sourceid);
        instanceData.addProperty("configId", configid);
        // The event is nested under event, next to telemetrySessionId, and this wrapper is what
        // gets sent.
        JsonObject payload = new JsonObject();
        payload.addProperty("telemetrySessionId", telemetrySessionId);
        payload.add("event", instanceData);
        Logger.d("event Data", payload.toString());
        return payload;
    }

}
