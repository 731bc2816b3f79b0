/*
 * Reads a string at a JSON path from a result's raw JSON, or empty for null.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.JsonTool;

public abstract class JsonValueReader {

    public String readString(WalletApiResult result, String path) {
        if (result == null) {
            return "";
        }
        return JsonTool.getStringOrEmpty(result.getRawJson(), path);
    }
}
