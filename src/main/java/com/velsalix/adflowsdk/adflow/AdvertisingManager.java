package com.velsalix.adflowsdk.adflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.Executors;

/**
 * Keeps the advertising ID in one static field shared by every caller. The write and getGAID both
 * lock on AdvertisingManager.class.
 */
public class AdvertisingManager {

    private static String gaid = null;

    // Callback interface to notify when GAID is retrieved
    public interface GAIDCallback {
        void onGAIDRetrieved(String advertisingId);
    }

    // Method to get the stored GAID
    public static synchronized String getGAID() {
        Log.d("AdvertisingManager", "Retrieving stored GAID: " + gaid);
        return gaid;
    }

    // Method to retrieve the GAID if available with a callback
    public static void retrieveGAIDIfAvailable(Context context, GAIDCallback callback) {
        // A cached non-null id answers the callback at once, on the caller's thread. Otherwise the
        // callback runs later on the main thread.
        if (gaid != null) {
            // If GAID is already available, return it immediately in the callback
            callback.onGAIDRetrieved(gaid);
        } else {
            // Retrieve the GAID asynchronously if not available
            Executors.newSingleThreadExecutor().execute(() -> {
                // getAdvertisingIdInfo blocks on Google Play Services and may not run on the main
                // thread, so it runs on a worker thread.
                try {
                    // Get advertising ID info from Google Play Services
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // Stays null unless an id passes both checks below. A null result is still
                    // stored, so the next call queries again.
                    String result = null;

                    if (adInfo != null) {
                        Log.d("AdvertisingManager", "Advertising ID info retrieved successfully");
                        // When the user has limited ad tracking, the id is not used and the result
                        // stays null.
                        if (!adInfo.isLimitAdTrackingEnabled()) {
                            String retrievedGaid = adInfo.getId().toLowerCase(); // Retrieve GAID and convert to lowercase
                            Log.d("AdvertisingManager", "GAID retrieved: " + retrievedGaid);

                            // Ensure the GAID is not a zero GUID (invalid GAID)
                            if (!"00000000-0000-0000-0000-000000000000".equals(retrievedGaid)) {
                                result = retrievedGaid;
                            }
                        } else {
                            Log.d("AdvertisingManager", "Limit Ad Tracking is enabled; GAID retrieval aborted");
                        }
                    } else {
                        Log.w("AdvertisingManager", "Advertising ID info is null; GAID retrieval failed");
                    }

                    // Store the result in a static variable
                    synchronized (AdvertisingManager.class) {
                        // This can overwrite an earlier id with null when the latest lookup yields
                        // none.
                        AdvertisingManager.gaid = result;
                        Log.d("AdvertisingManager", "GAID stored in static variable: " + gaid);
                    }

                    // Pass the result to the callback on the main thread
                    String finalResult = result;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Log.d("AdvertisingManager", "Returning GAID result to callback on main thread: " + finalResult);
                        callback.onGAIDRetrieved(finalResult);
                    });

                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Only these three checked exceptions are caught. The callback still gets null
                    // on the main thread, and the stored value is left unchanged.
                    Log.e("AdvertisingManager", "Exception occurred during GAID retrieval", e);
                    // Pass null result (indicating failure) to the callback
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Log.d("AdvertisingManager", "Returning null GAID to callback due to error");
                        callback.onGAIDRetrieved(null);
                    });
                }
            });
        }
    }
}
