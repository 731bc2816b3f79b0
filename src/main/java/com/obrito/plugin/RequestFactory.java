/*
 * Keeps a shared, sorted registry of request builders keyed by tag, seeded with a default HTTP
 * builder. Callers look up a builder by tag and build a request from the parameters; an unknown
 * tag returns null. Registration adds or replaces entries while holding the map's lock, which
 * lookups also take.
 */
package com.obrito.plugin;

import java.io.Closeable;
import java.util.Map;
import java.util.TreeMap;

abstract public class RequestFactory {
	public interface RequestBuilder2 {
		Request2 build(ApiRequest request);
	}

	static public final Map builders = new TreeMap<String, RequestBuilder2>();
	static {
		builders.put("defaultRequestBuilder", new HttpConnectionImpl.HttpConnectionFactoryImpl());
	}

	public interface Request2 extends Closeable {
		HttpResponse execute() throws FetchException;
		void setParams(ApiRequest request);
		HttpResponse executeAndCache() throws FetchException;
		void cancel();
	}

	public static void registerBuilders(Map requestBuilders) {
		// Null and empty maps are ignored.
		if (requestBuilders != null && !requestBuilders.isEmpty()) {
			synchronized(builders) {
				builders.putAll(requestBuilders);
			}
		}
	}

	public static Request2 createDefaultRequest(ApiRequest request) {
		return createRequest("defaultRequestBuilder", request);
	}

	public static Request2 createRequest(String tag, ApiRequest params) {
		RequestBuilder2 builder;
		synchronized(builders) {
			builder = (RequestBuilder2)builders.get(tag);
		}

		if (builder == null) return null;

		return builder.build(params);
	}
}
