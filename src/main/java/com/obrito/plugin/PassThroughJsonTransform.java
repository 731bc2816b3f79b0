/*
 * Returns the given object itself, unchanged and not copied.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public class PassThroughJsonTransform implements JsonConverter {
    @Override
    public JsonObject convert(JsonObject input) {
        return input;
    }
}
