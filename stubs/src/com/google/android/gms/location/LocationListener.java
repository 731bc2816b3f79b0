// Stand-in for Google Play services location (needs the device's Play services app, not served here): receives location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
