// Stand-in for Play services' ProviderInstaller, which updates the security provider from the
// device's Play services app. Here the JVM's provider is used as it is; without Play services the
// call fails as the real one does. (The real class is left out of the play-services-basement
// AAR's unzip in pom.xml.)
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GoogleApiAvailability;

public class ProviderInstaller {
    public static void installIfNeeded(Context context) throws GooglePlayServicesNotAvailableException {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(result);
        }
    }
}
