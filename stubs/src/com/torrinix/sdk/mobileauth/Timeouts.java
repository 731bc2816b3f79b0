// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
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
