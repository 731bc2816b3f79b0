/*
 * Builds the OkHttpClient from two inputs, a logging interceptor and the request interceptor, by
 * passing them to the NetworkModule object's provide method. get() resolves both providers in
 * order, logging interceptor first, and then delegates to the static method, which throws
 * NullPointerException if the module returns null.
 */
package io.constructor.injection.module;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.constructor.data.interceptor.RequestInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClient$library_releaseFactory implements Provider<OkHttpClient> {
  private final javax.inject.Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  private final javax.inject.Provider<RequestInterceptor> requestInterceptorProvider;

  /**
   * In DaggerAppComponent both providers given here are DoubleCheck-wrapped, so repeated get()
   * calls on this factory receive the same interceptor objects.
   */
  public NetworkModule_ProvideOkHttpClient$library_releaseFactory(
      javax.inject.Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      javax.inject.Provider<RequestInterceptor> requestInterceptorProvider) {
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    this.requestInterceptorProvider = requestInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient$library_release(httpLoggingInterceptorProvider.get(), requestInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClient$library_releaseFactory create(
      javax.inject.Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      javax.inject.Provider<RequestInterceptor> requestInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClient$library_releaseFactory(httpLoggingInterceptorProvider, requestInterceptorProvider);
  }

  /**
   * Exposed statically so that callers already holding both interceptors can build a client
   * without any providers.
   */
  public static OkHttpClient provideOkHttpClient$library_release(
      HttpLoggingInterceptor httpLoggingInterceptor, RequestInterceptor requestInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient$library_release(httpLoggingInterceptor, requestInterceptor));
  }
}
