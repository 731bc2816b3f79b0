/*
 * Heartbeat event named "heartbeat" that is not a system event; it reports the OS version given at
 * construction under the device_metrics:unsupportedosversion attribute.
 */
package co.ixleza.sdk;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class HeartbeatEvent implements Event2 {
    private final String osVersion;

    @Override
    public boolean isSystemEvent() {
        return false;
    }

    @Override
    public String name() {
        return "heartbeat";
    }

    @Override
    public HashMap<String, String> getAttributes() {
        String version = this.osVersion;
        // A null version is reported as the literal "undefined", so the attribute value is never
        // null.
        if (version == null) {
            version = "undefined";
        }

        return MapsKt.hashMapOf(TuplesKt.to("device_metrics:unsupportedosversion", version));
    }

    public HeartbeatEvent(String osVersion) {
        this.osVersion = osVersion;
    }

}
