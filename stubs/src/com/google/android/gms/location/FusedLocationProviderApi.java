// Stand-in for Google Play services location (needs the device's Play services app, not served here): location updates through a connected
// GoogleApiClient; a listener gets the device's current location, then each one set with setMockLocation.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        FusedLocationProviderClient.addListener(listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        FusedLocationProviderClient.removeListener(listener);
    }
}
