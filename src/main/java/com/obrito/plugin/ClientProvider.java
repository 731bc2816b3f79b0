/*
 * Hands out one shared ClientProvider, created lazily on first use, whose createHttpConfig returns
 * HttpClientFactory objects that leave OkHttp builder setup to the base class.
 */
package com.obrito.plugin;

import okhttp3.OkHttpClient;

public class ClientProvider
{
    public static ClientProvider instance;

    public static ClientProvider getInstance()
    {
        if (instance == null)
        {
            instance = new ClientProvider();
        }
        return instance;
    }

    public HttpClientFactory createHttpConfig()
    {
        HttpClientFactory config = new HttpClientFactory()
        {
            @Override
            public void configure(final OkHttpClient.Builder builder)
            {
                // Only delegates, so the builder is set up exactly as a plain HttpClientFactory
                // would set it up.
                super.configure(builder);
            }
        };
        return config;
    }
}
