/*
 * System event named "notification_opt_in" with no attributes; each getAttributes call returns a
 * new empty map.
 */
package co.ixleza.sdk;

import java.util.HashMap;

public final class OptInEvent implements Event2 {
    @Override
    public boolean isSystemEvent() {
        return true;
    }

    @Override
    public String name() {
        return "notification_opt_in";
    }

    @Override
    public HashMap<String, String> getAttributes() {
        return new HashMap<>();
    }

}
