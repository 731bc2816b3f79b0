// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. On this device no cellular connection can be had,
// so the init step fails and authentication is reported as not possible.
package com.torrinix.sdk.mobileauth;

public final class Timeouts {
    private final int network;
    private final int connection;

    public Timeouts(int network, int connection) {
        this.network = network;
        this.connection = connection;
    }

    public int getNetwork() {
        return network;
    }

    public int getConnection() {
        return connection;
    }
}
