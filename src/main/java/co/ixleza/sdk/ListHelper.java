/*
 * Wraps List.of for four values, giving an unmodifiable list that throws on any null element.
 */
package co.ixleza.sdk;

import java.util.List;

public final class ListHelper {
    public static List listOf(Object string1, Object string2, Object string3, Object string4) {
        return List.of(string1, string2, string3, string4);
    }
}
