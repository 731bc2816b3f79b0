// Stand-in for Google Play services location (needs the device's Play services app, not served here): the device's location, which a test or the start
// example sets with setMockLocation, as a mock location provider does.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderClient {
    private static final List<LocationListener> listeners = new ArrayList<>();
    private static Location current;
    private final Context context;

    static synchronized void addListener(LocationListener listener) {
        listeners.add(listener);
        if (current != null) listener.onLocationChanged(current);
    }

    static synchronized void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        synchronized (FusedLocationProviderClient.class) {
            return Tasks.forResult(current);
        }
    }

    public Task<Void> setMockLocation(Location location) {
        synchronized (FusedLocationProviderClient.class) {
            current = location;
            for (LocationListener listener : new ArrayList<>(listeners)) listener.onLocationChanged(location);
        }
        GeofencingClient.onLocation(context, location);
        return Tasks.forResult(null);
    }
}
