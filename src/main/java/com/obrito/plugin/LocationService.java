/*
 * Tracks device location for the plugin. An instance built with an activity creates a Google API
 * client and, once connected, requests periodic high-accuracy updates, first asking for permission
 * when neither fine nor coarse location is granted. Each update replaces the shared static
 * coordinates only when it lands at least one mile from the stored point, and then asks the
 * session to send the location. fetchCurrentLocation fills the same coordinates with a one-off
 * request. Callers drive connectClient and disconnectClient and must forward permission results to
 * handlePermissionResult.
 */
package com.obrito.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class LocationService implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * -1 is the "no fix yet" marker that hasLastCoordinates checks for.
     */
    public static double latitude = -1;
    public static double longitude = -1;

    /**
     * Preferred update interval of 5 minutes (300000 ms); the fused provider may deliver updates
     * as often as fastestIntervalMillis, 1 minute (60000 ms).
     */
    public final static long updateIntervalMillis = TimeUnit.MINUTES.toMillis(5);

    public final static long fastestIntervalMillis = TimeUnit.MINUTES.toMillis(1);

    private final static int PERMISSION_FOR_LOCATION_UPDATE_REQUEST_CODE = 3576;

    public final GoogleApiClient apiClient;

    public final LocationRequest locationRequest = new LocationRequest();

    /**
     * Held weakly so the service does not keep a finished activity alive. It starts empty for the
     * no-argument constructor.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    public LocationService() {
        // With no client, canConnect, isConnected and the update, permission and location
        // callbacks all return early, leaving only the static helpers useful.
        apiClient = null;
    }

    public LocationService(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Location service not init correctly");
        }

        locationRequest.setInterval(updateIntervalMillis);
        locationRequest.setFastestInterval(fastestIntervalMillis);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        setActivity(activity);

        apiClient = new GoogleApiClient.Builder(activity)
                .addApiIfAvailable(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public static synchronized void setCoordinates(double lat, double longi) {
        LocationService.latitude = lat;
        LocationService.longitude = longi;
    }

    public static synchronized double[] getLastCoordinates() {
        // A new array holding a latitude and longitude pair, read together under the class lock.
        return new double[] { latitude, longitude };
    }

    public static synchronized boolean hasLastCoordinates() {
        return latitude != -1 && longitude != -1;
    }

    public synchronized void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public synchronized Activity getActivity() {
        return activityRef.get();
    }

    public final boolean canConnect() {
        // True only when a client exists and is neither connected nor connecting, so repeated
        // connectClient calls do not restart a connection already in progress.
        return apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting();
    }

    public final boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    public void requestLocationUpdates() {
        Activity host = getActivity();

        // Returns silently if the activity has been collected, the client is missing or not yet
        // connected, or the plugin is disabled. onConnected calls this method again once a
        // connection completes.
        if (host == null || apiClient == null || !apiClient.isConnected() || !PlugInCore.getInstance().isEnabled()) {
            return;
        }

        int fineLocationRequest = ContextCompat.checkSelfPermission(host, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationRequest = ContextCompat.checkSelfPermission(host, Manifest.permission.ACCESS_COARSE_LOCATION);

        //permission for coarse and fine location
        if (fineLocationRequest != PackageManager.PERMISSION_GRANTED && coarseLocationRequest != PackageManager.PERMISSION_GRANTED) {
            // Fine and coarse location are requested together. The outcome arrives through the activity's
            // permission callback, which must be passed to handlePermissionResult for updates to
            // start.
            ActivityCompat.requestPermissions(host,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_FOR_LOCATION_UPDATE_REQUEST_CODE);
            return;
        }

        // Reached with either fine or coarse permission granted. This service is the listener, so
        // each fix arrives in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    public void stopLocationUpdates() {
        if (!isConnected())
            return;
        SypiLog.d("Location Updates", "Removing");
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (apiClient == null || location == null) {
                SypiLog.d("Google API Client", "Unknown last location");
                return;
            }

            // Until a fix has been stored, the last point is (-1, -1), so the first update is
            // measured from that point.
            double[] lastCoordinates = getLastCoordinates();

            double lastLatitude = lastCoordinates[0];
            double lastLongitude = lastCoordinates[1];

            double newLatitude = location.getLatitude();
            double newLongitude = location.getLongitude();

            float[] results = new float[1];
            Location.distanceBetween(lastLatitude, lastLongitude, newLatitude, newLongitude, results);

            float fullDistanceInMeters = results[0];
            // The threshold is 1 × 1609.34 = 1609.34 m. A fix 800 m from the stored point returns
            // early and leaves the coordinates and the session alone, while a fix 2 km away is
            // stored and synced.
            float milesRadius = 1;
            float milesInAMeter = 1609.34f;
            float radiusThresholdInMeters = milesRadius * milesInAMeter;

            // CHECK FOR BOUNDARIES OF MILES
            if (fullDistanceInMeters < radiusThresholdInMeters)
                return;

            setCoordinates(newLatitude, newLongitude);
            SypiLog.d("Google API Client", "Location: " + location.toString());
            syncLocationToSession(PlugInCore.getOrCreateInstance());
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
        }
    }

    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (apiClient == null || requestCode != PERMISSION_FOR_LOCATION_UPDATE_REQUEST_CODE) {
            return;
        }

        boolean fineLocationGranted = false, coarseLocationGranted = false;
        // Walks the parallel arrays. A fine grant ends the scan early, while a coarse grant keeps
        // scanning in case a fine grant follows.
        for (int i = 0, len = permissions.length; i < len; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                fineLocationGranted = true;
                break;
            } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                coarseLocationGranted = true;
            }
        }

        // Either grant leads back to requestLocationUpdates, which checks the activity, client and
        // plugin state again before registering.
        if (fineLocationGranted || coarseLocationGranted) {
            SypiLog.d("Location Permission", "Granted");
            requestLocationUpdates();
        } else {
            SypiLog.d("Location Permission", "Denied");
        }
    }

    public void connectClient() {
        if (!canConnect())
            return;

        apiClient.connect();
    }

    public void disconnectClient() {
        if (!isConnected())
            return;

        apiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    public void syncLocationToSession(PlugInCore context) {
        // Sending happens only when the configuration is ready and the screen flow wants location,
        // and the send itself is posted to a background task instead of running on the callback
        // thread.
        if (context.getConfigManager().isReady() &&
                context.getScreenFlow().shouldSendLocation()) {
            context.postBackground(()-> context.getScreenFlow().sendLocation());
        }
    }

    public static boolean hasLocationPermission(Context context) {
        // Checks fine location only, so with only coarse location granted, fetchCurrentLocation
        // does nothing.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void fetchCurrentLocation(Context context) {
       if (!hasLocationPermission(context)) {
           return;
       }

       try {
           FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

           // One-off high-accuracy request with no cancellation token. A null result is ignored. A
           // success overwrites the coordinates without the one-mile check and without a session
           // sync. Failures, both async and thrown, are only logged.
           fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null).addOnSuccessListener((Location location) -> {
               if (location == null) {
                   return;
               }

               SypiLog.d("Location Updates", "Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
               setCoordinates(location.getLatitude(), location.getLongitude());
           }).addOnFailureListener((Exception e) -> {
               SypiLog.d("Location Updates", "Location onFailureListener: " + e);
           });
       } catch (Exception e) {
           SypiLog.d("Location Updates", "Error fetching location " + e);
       }
    }
}
