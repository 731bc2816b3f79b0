/*
 * Obtains the HttpLoggingInterceptor from the NetworkModule singleton object and null-checks it.
 * Each get() calls the module again; caching is left to DoubleCheck in DaggerAppComponent.
 */
package io.constructor.injection.module;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideHttpLoggingInterceptor$library_releaseFactory implements Provider<HttpLoggingInterceptor> {
  @Override
  public HttpLoggingInterceptor get() {
    return provideHttpLoggingInterceptor$library_release();
  }

  public static NetworkModule_ProvideHttpLoggingInterceptor$library_releaseFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpLoggingInterceptor provideHttpLoggingInterceptor$library_release() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideHttpLoggingInterceptor$library_release());
  }

  /**
   * Holder-class idiom: the JVM initializes INSTANCE on the first call to create(), giving one
   * shared stateless factory without explicit locking.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideHttpLoggingInterceptor$library_releaseFactory INSTANCE = new NetworkModule_ProvideHttpLoggingInterceptor$library_releaseFactory();
  }
}
