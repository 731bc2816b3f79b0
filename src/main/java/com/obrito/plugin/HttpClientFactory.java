/*
 * Builds one OkHttpClient per factory in the constructor, after configure sets sixty-second
 * connect, read and write timeouts and a cookie jar. The jar is backed by a CookieManager whose
 * ACCEPT_NONE policy accepts no cookies. Because configure runs during construction, a subclass
 * override executes before that subclass's own fields are initialised.
 */
package com.obrito.plugin;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

  public final OkHttpClient client;

  public HttpClientFactory() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    configure(builder);
    OkHttpClient client = builder.build();
    this.client = client;
  }

  public void configure(OkHttpClient.Builder builder) {
    CookieManager cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
    builder.connectTimeout(60, TimeUnit.SECONDS);
    builder.readTimeout(60, TimeUnit.SECONDS);
    builder.writeTimeout(60, TimeUnit.SECONDS);
    builder.cookieJar(new CookieManagerJar(cookieManager));
  }

  public OkHttpClient getClient() {
    return client;
  }
}
