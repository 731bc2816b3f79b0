/*
 * Lets JavaScript register a set of circular geofences and later collect the ones that fired.
 * addGeofences clears the earlier fences and stored text. It then saves each site's title, body
 * and analytics title in one private preferences file, under keys of the form "geofence-" plus the
 * site id plus a suffix. Finally it registers the fences with the location service against a
 * broadcast to GeofenceBroadcastReceiver. The receiver reads those keys, notifies and adds a
 * "-sent" flag, and getExecutedEvents turns the flagged sites back into detail maps. Static
 * helpers let the receiver share this storage without a module instance.
 */
package com.soltavan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingModule extends ReactContextBaseJavaModule {
    private final GeofencingClient geofencingClient;
    /**
     * Cached by getGeofencePendingIntent and created on first use.
     */
    private PendingIntent geofencePendingIntent;

    public GeofencingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        geofencingClient = LocationServices.getGeofencingClient(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "GeofencingModule";
    }

    /**
     * The module and the receiver both go through this method, so they read and write the same
     * preferences file.
     */
    static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("GeofenceModulePrefs", Context.MODE_PRIVATE);
    }

    /**
     * A null identifier writes nothing, because the key would name no site. A null field is simply
     * not written, so a site can have only some of its keys. apply makes the values visible in
     * this process at once and writes them to disk in the background.
     */
    private void storeNotificationDetails(String identifier, String title, String body, String analyticsTitle) {
        if (identifier == null) {
            return;
        }
        SharedPreferences prefs = getSharedPrefs(getReactApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        if (title != null) {
            editor.putString("geofence-" + identifier + "-title", title);
        }
        if (body != null) {
            editor.putString("geofence-" + identifier + "-body", body);
        }
        if (analyticsTitle != null) {
            editor.putString("geofence-" + identifier + "-analyticsTitle", analyticsTitle);
        }
        editor.apply();
    }

    public static void markNotificationSent(Context context, String identifier) {
        if (identifier == null) {
            return;
        }
        SharedPreferences prefs = getSharedPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // For site id "42" the key is "geofence-42-sent".
        editor.putBoolean("geofence-" + identifier + "-sent", true);
        editor.apply();
    }

    /**
     * The map always holds siteId plus the three text fields, and a field never stored comes back
     * as a null value. Only a null identifier makes the method return null.
     */
    public static WritableMap getNotificationDetails(Context context, String identifier) {
        if (identifier == null) {
            return null;
        }
        SharedPreferences prefs = getSharedPrefs(context);
        WritableMap details = Arguments.createMap();
        details.putString("siteId", identifier);
        details.putString("title", prefs.getString("geofence-" + identifier + "-title", null));
        details.putString("body", prefs.getString("geofence-" + identifier + "-body", null));
        details.putString("analyticsTitle", prefs.getString("geofence-" + identifier + "-analyticsTitle", null));
        return details;
    }

    /**
     * Every key with the prefix goes, so texts and sent flags of all sites are cleared together.
     * The removals take effect at once on apply.
     */
    public static void removeGeofenceNotificationDetails(Context context) {
        SharedPreferences prefs = getSharedPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("geofence-")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Array entries that are not maps are skipped. The texts are stored during conversion, so they
     * are saved before the permission check and the registration, and they stay saved if either
     * fails.
     */
    private List<Geofence> convertToGeofenceList(ReadableArray geofenceArray) {
        List<Geofence> geofences = new ArrayList<>();
        for (int i = 0; i < geofenceArray.size(); i++) {
            ReadableMap geofenceData = geofenceArray.getMap(i);
            if (geofenceData == null) {
                continue;
            }
            String identifier = geofenceData.getString("identifier");
            double latitude = geofenceData.getDouble("latitude");
            double longitude = geofenceData.getDouble("longitude");
            // The radius arrives as a double and is narrowed to float for the builder.
            float radius = (float) geofenceData.getDouble("radius");

            storeNotificationDetails(
                    identifier,
                    geofenceData.getString("title"),
                    geofenceData.getString("body"),
                    geofenceData.getString("analyticsTitle")
            );

            // Fences never expire and report both entry and exit. The receiver acts on entry only.
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(identifier)
                    .setCircularRegion(latitude, longitude, radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();

            geofences.add(geofence);
        }
        return geofences;
    }

    @ReactMethod
    public void addGeofences(ReadableArray geofenceArray, Promise promise) {
        // Clearing first makes each call replace the whole set rather than add to it. Both
        // removals are asynchronous and are not awaited.
        removeAllGeofences(getReactApplicationContext());
        removeGeofenceNotificationDetails(getReactApplicationContext());

        // An empty array resolves right after clearing, so passing [] removes all fences and
        // stored details.
        if (geofenceArray.size() == 0) {
            promise.resolve(null);
            return;
        }

        List<Geofence> geofenceList = convertToGeofenceList(geofenceArray);

        // INITIAL_TRIGGER_ENTER sends an entry event at once for any fence the device is already
        // inside when it is registered.
        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofenceList)
                .build();

        if (ContextCompat.checkSelfPermission(getReactApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            promise.reject("PERMISSION_DENIED", "ACCESS_FINE_LOCATION permission is not granted");
            return;
        }
        // The promise settles only when the location service reports success or failure.
        geofencingClient.addGeofences(geofencingRequest, getGeofencePendingIntent())
                .addOnSuccessListener(aVoid -> promise.resolve(null))
                .addOnFailureListener(e -> promise.reject("ERROR_ADDING_GEOFENCES", e.getMessage()));
    }

    /**
     * The task's outcome is not passed back to the caller; the removal runs without being awaited.
     */
    public static void removeGeofence(Context context, String geofenceRequestId) {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        geofencingClient.removeGeofences(Collections.singletonList(geofenceRequestId))
        .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    /**
     * This removes by pending intent rather than by id. createGeofencePendingIntent builds a
     * matching intent on every call, so this covers all fences registered through it, including
     * those from an earlier module instance.
     */
    public static void removeAllGeofences(Context context) {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        geofencingClient.removeGeofences(createGeofencePendingIntent(context))
        .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    /**
     * The fixed request code and explicit receiver target make every call yield a matching
     * PendingIntent. FLAG_MUTABLE lets the location service fill in the event data that
     * GeofencingEvent.fromIntent reads.
     */
    public static PendingIntent createGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }

        geofencePendingIntent = createGeofencePendingIntent(getReactApplicationContext());
        return geofencePendingIntent;
    }

    @ReactMethod
    public void getExecutedEvents(Promise promise) {
        SharedPreferences prefs = getSharedPrefs(getReactApplicationContext());

        ArrayList<String> siteIds = new ArrayList<>();

        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("geofence-") && key.endsWith("-sent")) {
                // Index 9 is the length of "geofence-", so "geofence-42-sent" yields "42".
                String siteId = key.substring(9, key.indexOf("-sent"));
                siteIds.add(siteId);
            }
        }

        WritableArray eventsArray = Arguments.createArray();

        for (String siteId : siteIds) {
            WritableMap details = getNotificationDetails(getReactApplicationContext(), siteId);
            if (details != null) {
                eventsArray.pushMap(details);
            }
        }

        // Reading events consumes them: once any are returned, all fences and stored keys are
        // removed, and a second call returns an empty array. If none fired, the fences stay
        // registered.
        if (eventsArray.size() > 0) {
            removeAllGeofences(getReactApplicationContext());
            removeGeofenceNotificationDetails(getReactApplicationContext());
        }

        promise.resolve(eventsArray);
    }
}
