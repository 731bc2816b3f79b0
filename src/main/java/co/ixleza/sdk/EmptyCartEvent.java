/*
 * Empty-cart event named "empty_cart" that is not a system event; getAttributes returns a new
 * empty map on every call.
 */
package co.ixleza.sdk;

import java.util.HashMap;

public final class EmptyCartEvent implements Event2 {
    @Override
    public boolean isSystemEvent() {
        return false;
    }

    @Override
    public String name() {
        return "empty_cart";
    }

    @Override
    public HashMap<String, String> getAttributes() {
        return new HashMap<>();
    }

}
