/*
 * Holds per-client identity values and adds device, location, OS and version properties to request
 * JSON. The device id is created once per install as a random UUID and stored in shared
 * preferences, so every ClientInfo built later reads the same value. The client type id and device
 * name come from the ConnectionKey profile, and the visit id comes from the holder's visit manager
 * at the time of each call.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.UUID;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ClientInfo {

    public final BackgroundExecutor cltypeHolder;
    public final ConnectionKey deviceProfile;
    public final String deviceId;
    public final String clientId;
    public final String sessionToken;

    public ClientInfo(BackgroundExecutor holder, ConnectionKey profile, String clientId, String sessionToken) {
         this.cltypeHolder = holder;
         this.deviceProfile = profile;
         // generateDeviceId reads cltypeHolder, so the holder has to be assigned before this line.
         this.deviceId = generateDeviceId();
         this.clientId = clientId;
         this.sessionToken = sessionToken;
    }

    public static String getReleaseId() {
        return "2.0.0";
    }

    public int getClientTypeId() {
        // The client type id is the profile's port value, also sent as clienttype_id.
        return deviceProfile.getPort();
    }

    public String getDeviceId() {
         return deviceId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSessionToken() {
         return sessionToken;
    }

    public final String generateDeviceId() {
        SharedPreferences globalPrefs = cltypeHolder.getContext().getSharedPreferences("qbmetu.global",
                Context.MODE_PRIVATE);

        String deviceId;
        if (globalPrefs.contains("deviceId")) {
            // The "" default is never returned here because contains was checked first.
            deviceId = globalPrefs.getString("deviceId", "");
        } else {
            deviceId = UUID.randomUUID().toString();
            // apply writes asynchronously; the new id is returned at once, and later instances
            // find it stored.
            globalPrefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public void addDeviceProperties(JsonObject object) {

        // A null object is a no-op rather than an error.
        if (object == null) {
            return;
        }

        object.addProperty("clienttype_id", deviceProfile.getPort());
        object.addProperty("dev_name", deviceProfile.getPath());
        object.addProperty("device_id", getDeviceId());

        double coordinates[] = LocationService.getLastCoordinates();
        object.addProperty("latitude", coordinates[0]);
        object.addProperty("longitude", coordinates[1]);
        // True only when both coordinates equal -1. Example: (-1, -1) gives true, while (-1, 2.5)
        // gives false.
        object.addProperty("cd16", (coordinates[0] == -1 && coordinates[1] == -1));

        object.addProperty("os", "android");
        object.addProperty("os_version", Build.VERSION.RELEASE);
        object.addProperty("platform_id", getPlatformId());
        object.addProperty("release_id", getReleaseId());
        // Sent as the string "true", not as a JSON boolean.
        object.addProperty("encrypted", "true");

        object.addProperty("app_version", SynchronyPlugIn.getVersionName());
        object.addProperty("sypi_version", SynchronyPlugIn.getAltVersionText());

        String visitId = cltypeHolder.getVisitManager().getVisitId();
        // visit_id is left out when the visit id is null or empty.
        if (!TextUtils.isEmpty(visitId)) {
            object.addProperty("visit_id", visitId);
        }
    }

    public int getPlatformId() {
        return 10;
    }

}
