package com.obrito.plugin;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * The temporary card of an approval ("temp_pass"): number, CVV and expiry (yyyyMMdd).
 */
public class OfferList {
    public final JsonObject json;

    public OfferList(JsonObject json) {
        this.json = json;
    }

    public String getAccountNumber() {
        return JsonTool.getStringOrEmpty(json, "account_number");
    }

    public String getCvv() {
        return JsonTool.getStringOrEmpty(json, "cvv");
    }

    public String getExpirationDate() {
        return JsonTool.getStringOrEmpty(json, "expiration_date");
    }
}
