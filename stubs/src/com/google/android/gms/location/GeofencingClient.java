// Stand-in for Google Play services location (needs the device's Play services app, not served here): the device's fences. A location set through
// FusedLocationProviderClient.setMockLocation is checked against every fence, and each enter or exit
// it asks for is sent to the fence's PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final Map<String, Fence> fences = new LinkedHashMap<>();
    private static Location lastLocation;
    private final Context context;

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        boolean inside;

        Fence(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(geofence.latitude, geofence.longitude,
                    location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= geofence.radius;
        }
    }

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (fences) {
            for (Geofence geofence : request.geofences) {
                Fence fence = new Fence(geofence, intent);
                fences.put(geofence.requestId, fence);
                if (lastLocation != null && fence.contains(lastLocation)) {
                    fence.inside = true;
                    if ((request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        send(context, fence, Geofence.GEOFENCE_TRANSITION_ENTER);
                    }
                }
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (fences) {
            fences.keySet().removeAll(requestIds);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        synchronized (fences) {
            fences.values().removeIf(fence -> fence.intent.equals(intent));
        }
        return Tasks.forResult(null);
    }

    static void onLocation(Context context, Location location) {
        synchronized (fences) {
            lastLocation = location;
            for (Fence fence : new ArrayList<>(fences.values())) {
                boolean inside = fence.contains(location);
                if (inside != fence.inside) {
                    fence.inside = inside;
                    send(context, fence, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
        }
    }

    private static void send(Context context, Fence fence, int transition) {
        if ((fence.geofence.transitionTypes & transition) == 0) return;
        Intent data = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_IDS, new String[]{fence.geofence.requestId});
        try {
            fence.intent.send(context, 0, data);
        } catch (PendingIntent.CanceledException ignored) {
        }
    }
}
