/*
 * System event named "notification_opt_out" with no attributes; each getAttributes call returns a
 * new empty map.
 */
package co.ixleza.sdk;

import java.util.HashMap;

public final class OptOutEvent implements Event2 {
    @Override
    public boolean isSystemEvent() {
        return true;
    }

    @Override
    public String name() {
        return "notification_opt_out";
    }

    @Override
    public HashMap<String, String> getAttributes() {
        return new HashMap<>();
    }

}
