// Stand-in for Google Play services location (needs the device's Play services app, not served here): the transition a fence's PendingIntent delivers.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_list";

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids == null) return new GeofencingEvent(-1, null);
        List<Geofence> fences = new ArrayList<>();
        for (String id : ids) fences.add(new Geofence(id, 0, 0, 0, 0));
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), fences);
    }

    public boolean hasError() {
        return triggeringGeofences == null;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
