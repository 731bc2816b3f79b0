// Stand-in for Google Play services' API handle (play-services-base works only through the device's Play services app): names an API a client is built for.
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
