// Stand-in for Google Play services location (needs the device's Play services app, not served here): the device's location, which a test or the start
// example sets with setMockLocation, as a mock location provider does.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> setMockLocation(Location location) {
        GeofencingClient.onLocation(context, location);
        return Tasks.forResult(null);
    }
}
