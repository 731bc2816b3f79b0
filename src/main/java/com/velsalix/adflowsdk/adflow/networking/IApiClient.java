/*
 * Interface exposing only the telemetry post, the part of APIClient that does not use a callback.
 */
package com.velsalix.adflowsdk.adflow.networking;

import com.google.gson.JsonObject;

public interface IApiClient {

    void telemetryApiCall(JsonObject myCustomMap);
}
