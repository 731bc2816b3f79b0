/*
 * Builds and runs the alert-preference calls. fetchAlerts sends get_alerts and parses the reply
 * with Gson, while buildSetAlertsRequest only assembles a set_alerts request for the caller to
 * send.
 */
package com.obrito.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrito.plugin.more.pn.networking.data.AlertsSsuiResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AlertsRequests
{

    public static AlertsSsuiResponse fetchAlerts(PlugInCore core)
    {
        SyfRequest2 request = core.createRequest("get_alerts");
        request.setFsAuth(true);
        request.enableProfileId();
        request.addParam("ssui",core.getNetworkClient().getAppVersion());
        WalletApiResult result = WalletApiResult.fromRequest(request);

        // On any parse failure this empty response is returned with parsingError set instead of
        // throwing, so callers must check that field.
        AlertsSsuiResponse response = new AlertsSsuiResponse();
        try
        {
            response = new Gson().fromJson(result.getRawJson(), AlertsSsuiResponse.class);
        }
        catch (Exception ex)
        {
            response.parsingError = "Couldn't parse \"get_alerts_ssui\" response. Error: " + ex.toString();
        }

        return response;

    }

    public static SyfRequest2 buildSetAlertsRequest(PlugInCore core, HashMap userPreferences, HashMap parameters)
    {
        SyfRequest2 setAlertsRequest = core.createRequest("set_alerts");
        setAlertsRequest.setFsAuth(true);
        setAlertsRequest.enableProfileId();

        JsonObject jsonObject = new JsonObject();
        // Preferences are sent as strings via String.valueOf, so a null value becomes the text
        // "null".
        for (Map.Entry entry : (Set<Map.Entry>) userPreferences.entrySet()) {
            jsonObject.addProperty((String) entry.getKey(),String.valueOf(entry.getValue()));
        }

        for (Map.Entry entry : (Set<Map.Entry>) parameters.entrySet() ) {
            if (entry.getValue() != null) {
                // Non-null parameter values are added as numbers and must be Number instances, or
                // the cast throws.
                jsonObject.addProperty((String) entry.getKey(), (Number) entry.getValue());
            }
        }

        setAlertsRequest.addBodyElement("user_preferences", jsonObject);

        return setAlertsRequest;
    }

}
