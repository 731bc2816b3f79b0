/*
 * Immutable holder for an HTTP result that carries either a parsed JSON body or a raw stream, with
 * the other left null, plus headers and status code.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.Map;

public class HttpResponse {

	public final int statusCode;
	public final Map headers;
	public final InputStream stream;
	public final JsonObject jsonBody;
	
	
	
	public HttpResponse(JsonObject body, Map headers, Integer code) {
		this.jsonBody = body;
		this.headers = headers;
		this.stream = null;
		// A missing status code is recorded as 500.
		this.statusCode = (code == null ? 500 : code);
	}



	public HttpResponse(InputStream stream, Map headers, Integer code) {
		this.jsonBody = null;
		this.headers = headers;
		this.stream = stream;
		this.statusCode = (code == null ? 500 : code);
	}

	

	public int getStatusCode() {
		return statusCode;
	}
	

	public Map getHeaders() {
		return headers;
	}
	

	public InputStream getStream() {
		return stream;
	}
	

	public JsonObject getJsonBody() {
		return jsonBody;
	}
	
}
