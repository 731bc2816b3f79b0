/*
 * Turns an ApiRequest into an OkHttp call and wraps the result as an HttpResponse. The constructor
 * takes the OkHttpClient from the request's configuration, and setParams supplies the request that
 * is actually run, so setParams must come before execute or executeAndCache. Each execute method
 * builds the URL, sends every parameter value as a header, adds a body for POST and runs the call
 * through OkCallback. The call and response are kept in fields so that cancel and close can act on
 * them later. HttpConnectionFactoryImpl creates one instance per request.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.dynatrace.android.callback.OkCallback;
import com.obrito.plugin.utility.SypiLog;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpConnectionImpl implements RequestFactory.Request2
{
    /**
     * Content type used for a POST body when the request gives no media type text.
     */
    public static final MediaType PLAIN_TEXT = MediaType.parse("text/plain");

    public final OkHttpClient httpClient;

    public ApiRequest request = null;
    public Call call = null;

    public Response response = null;

    @Override
    public void setParams(ApiRequest request)
    {
        this.request = request;
    }

    /**
     * A null or wrongly typed configuration throws IllegalArgumentException, so no connection is
     * built without a client source.
     */
    public final HttpClientFactory extractClientConfig(ApiRequest req)
    {
        Object config = req.getGdk().getConfiguration();
        if (config == null || !(config instanceof HttpClientFactory))
        {
            throw new IllegalArgumentException("Can not create connection without a valid Configuration");
        }

        return (HttpClientFactory)config;

    }


    /**
     * The request passed here only supplies the client; a factory that returns no client throws
     * IllegalStateException.
     */
    public HttpConnectionImpl(ApiRequest request)
    {
        httpClient = extractClientConfig(request).getClient();
        if (null == httpClient)
        {
            throw new IllegalStateException("Http client is null");
        }
    }




    @Override
    public void cancel()
    {
        // call is only assigned inside execute or executeAndCache, so cancelling before either of
        // them does nothing.
        if (call != null)
        {
            call.cancel();
        }
    }

    @Override
    public void close()
    {
        if (response != null)
        {
            response.close();
        }
    }

    @Override
    public HttpResponse execute() throws FetchException
    {
        try
        {
            Request.Builder builder = new Request.Builder();

            builder.url(request.buildUrl());


            Map<String, List<String>> map = request.copyParameters();

            // addHeader keeps repeated names, so a key with two values sends two header lines.
            if (!map.isEmpty())
            {
                for (Map.Entry<String, List<String>> h : map.entrySet())
                {
                    for (String v : h.getValue())
                    {
                        builder.addHeader(h.getKey(), v);
                    }
                }
            }

            if (request.getMethod() == ApiRequest.HttpMethod.POST)
            {


                String responseText = request.getResponseText();
                // A null or empty getResponseText value falls back to text/plain.
                MediaType mediaType = !TextUtils.isEmpty(responseText) ? MediaType.parse(responseText) : PLAIN_TEXT;

                builder.post(RequestBody.create(mediaType, request.getBodyBytes()));

            }


            Request request = builder.build();
            call = httpClient.newCall(request);
            // Stored so that close can release the response afterwards.
            response = OkCallback.execute(call);

            // peekBody makes a copy of the response body in the unchanged state.
            return new HttpResponse(response.peekBody(Long.MAX_VALUE).byteStream(), response.headers().toMultimap(), response.code());

        } catch (Throwable caught)
        {
            // Any Throwable, runtime errors included, is logged and rethrown as FetchException, so
            // callers handle a single checked type.
            SypiLog.logStackTrace(caught);
            throw new FetchException(caught);
        }

    }

    @Override
    public HttpResponse executeAndCache() throws FetchException
    {
        try
        {
            Request.Builder builder = new Request.Builder();

            builder.url(request.buildUrl());


            Map<String, List<String>> map = request.copyParameters();

            if (!map.isEmpty())
            {
                for (Map.Entry<String, List<String>> h : map.entrySet())
                {
                    for (String v : h.getValue())
                    {
                        builder.addHeader(h.getKey(), v);
                    }
                }
            }

            if (request.getMethod() == ApiRequest.HttpMethod.POST)
            {


                String responseText = request.getResponseText();
                MediaType mediaType = !TextUtils.isEmpty(responseText) ? MediaType.parse(responseText) : PLAIN_TEXT;

                builder.post(RequestBody.create(mediaType, request.getBodyBytes()));

            }


            Request request = builder.build();
            call = httpClient.newCall(request);
            response = OkCallback.execute(call);

            // Unlike execute, this hands over the live body stream instead of a peeked copy, so
            // the body can be read only once and stays open until close.
            return new HttpResponse(response.body().byteStream(), response.headers().toMultimap(), response.code());

        } catch (Throwable caught)
        {
            SypiLog.logStackTrace(caught);
            throw new FetchException(caught);
        }
    }


    public static class HttpConnectionFactoryImpl implements RequestFactory.RequestBuilder2
    {

        @Override
        public RequestFactory.Request2 build(ApiRequest request)
        {
            return new HttpConnectionImpl(request);
        }
    }

}
