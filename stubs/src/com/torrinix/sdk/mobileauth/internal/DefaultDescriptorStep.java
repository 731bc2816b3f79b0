// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptor;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptorStep;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device descriptor: the one provided, else the device's own address (no IP discovery service is reachable). */
public final class DefaultDescriptorStep implements DeviceDescriptorStep {
    private final String ipDiscoveryUrl;

    public DefaultDescriptorStep(String ipDiscoveryUrl) {
        this.ipDiscoveryUrl = ipDiscoveryUrl;
    }

    @Override
    public AsyncResult<DeviceDescriptor> execute(Input input, AuthenticationContext context) {
        if (input.getProvidedDeviceDescriptor() != null) return AsyncResult.completed(input.getProvidedDeviceDescriptor());
        try {
            String ip = InetAddress.getLoopbackAddress().getHostAddress();
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) ip = address.getHostAddress();
                }
            }
            String found = ip;
            return AsyncResult.completed(() -> found);
        } catch (Exception e) {
            return AsyncResult.completedExceptionally(e);
        }
    }
}
