/*
 * Turns a Retrofit instance into the ConstructorApi by passing it to the ApiModule singleton
 * object; get() first resolves Retrofit from the injected provider. A null result from the module
 * raises NullPointerException through checkNotNullFromProvides. Nothing is cached here;
 * DaggerAppComponent wraps this factory in DoubleCheck, so the API is created once per component.
 */
package io.constructor.injection.module;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.constructor.data.remote.ConstructorApi;

import retrofit2.Retrofit;

public final class ApiModule_ProvideConstructorApi$library_releaseFactory implements Provider<ConstructorApi> {
  private final javax.inject.Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideConstructorApi$library_releaseFactory(
      javax.inject.Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConstructorApi get() {
    return provideConstructorApi$library_release(retrofitProvider.get());
  }

  public static ApiModule_ProvideConstructorApi$library_releaseFactory create(
      javax.inject.Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideConstructorApi$library_releaseFactory(retrofitProvider);
  }

  public static ConstructorApi provideConstructorApi$library_release(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideConstructorApi$library_release(retrofit));
  }
}
