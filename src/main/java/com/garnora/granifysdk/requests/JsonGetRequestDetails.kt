/*
 * Describes a GET request to a URL, which always carries no body.
 */
package com.garnora.granifysdk.requests

class JsonGetRequestDetails(url: String)
    : JsonRequestDetails(url, HttpMethod.GET, body = null)
