/*
 * An always-preverified Event named "debug" whose properties are a fresh HashMap holding one
 * entry, debug_event set to mobile_active.
 */
package co.ixleza.sdk;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class DebugEvent implements Event {
    @Override
    public String name() {
        return "debug";
    }

    @Override
    public HashMap<String, String> getProperties() {
        return MapsKt.hashMapOf(TuplesKt.to("debug_event", "mobile_active"));
    }

    @Override
    public boolean isPreverified() {
        return true;
    }
}
