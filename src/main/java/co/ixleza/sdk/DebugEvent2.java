/*
 * Fixed event named "debug" that is not a system event; its one attribute sets debug_event to
 * device_id_created, and each getAttributes call builds a new map.
 */
package co.ixleza.sdk;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class DebugEvent2 implements Event2 {
    @Override
    public HashMap<String, String> getAttributes() {
        return MapsKt.hashMapOf(TuplesKt.to("debug_event", "device_id_created"));
    }

    @Override
    public boolean isSystemEvent() {
        return false;
    }

    @Override
    public String name() {
        return "debug";
    }
}
