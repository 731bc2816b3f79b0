/*
 * Describes a POST request whose JSON object is sent as the body.
 */
package com.garnora.granifysdk.requests

import org.json.JSONObject

class JsonPostRequestDetails(url: String, body: JSONObject)
    : JsonRequestDetails(url, HttpMethod.POST, body)
