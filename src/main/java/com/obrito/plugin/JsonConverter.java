package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * interface for converting json to target data structure
 * @see JsonObject
 */

public interface JsonConverter {
    /**
     * Returns Object, so callers cast to the structure they expect.
     */
    Object convert(JsonObject json);
}
