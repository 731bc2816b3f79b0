// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. On this device no cellular connection can be had,
// so the init step fails and authentication is reported as not possible.
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptor;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptorStep;

import java.io.IOException;

/** The device descriptor: the one provided, else the address the IP discovery service sees. */
public final class DefaultDescriptorStep implements DeviceDescriptorStep {
    private final String ipDiscoveryUrl;

    public DefaultDescriptorStep(String ipDiscoveryUrl) {
        this.ipDiscoveryUrl = ipDiscoveryUrl;
    }

    @Override
    public AsyncResult<DeviceDescriptor> execute(Input input, AuthenticationContext context) {
        if (input.getProvidedDeviceDescriptor() != null) return AsyncResult.completed(input.getProvidedDeviceDescriptor());
        return AsyncResult.completedExceptionally(new IOException("No IP discovery over cellular: " + ipDiscoveryUrl));
    }
}
