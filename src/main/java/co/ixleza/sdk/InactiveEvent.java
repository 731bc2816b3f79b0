/*
 * System event named "debug" that reports a session time interval; its attributes pair
 * session_timeinterval with the interval as decimal text and set debug_event to mobile_inactive.
 */
package co.ixleza.sdk;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class InactiveEvent implements Event2 {
    private final long timeInterval;

    @Override
    public boolean isSystemEvent() {
        return true;
    }

    @Override
    public String name() {
        return "debug";
    }

    @Override
    public HashMap<String, String> getAttributes() {
        // String.valueOf writes the long as plain digits without grouping; for example, 45000
        // becomes "45000".
        return MapsKt.hashMapOf(TuplesKt.to("session_timeinterval", String.valueOf(this.timeInterval)), TuplesKt.to("debug_event", "mobile_inactive"));
    }

    public InactiveEvent(long timeInterval) {
        this.timeInterval = timeInterval;
    }

}
