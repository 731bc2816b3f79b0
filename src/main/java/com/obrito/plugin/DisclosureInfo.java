package com.obrito.plugin;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * The first-purchase discount of an approval ("first_purchase_discount").
 */
public class DisclosureInfo {
    public final JsonObject json;

    public DisclosureInfo(JsonObject json) {
        this.json = json;
    }

    public String getRewardCode() {
        return JsonTool.getStringOrEmpty(json, "reward_code");
    }

    public String getExpirationDate() {
        return JsonTool.getStringOrEmpty(json, "expiration_date");
    }

    public String getSerialNumber() {
        return JsonTool.getStringOrEmpty(json, "serial_number");
    }

    public String getRewardNumber() {
        return JsonTool.getStringOrEmpty(json, "reward_number");
    }
}
