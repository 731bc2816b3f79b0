/*
 * Produces SharedPreferences by passing a Context to the AppModule's provide method. get()
 * resolves the context provider on every call and then delegates to the static method, which
 * DaggerAppComponent also calls directly with a context it fetched itself.
 */
package io.constructor.injection.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideConfigPreferences$library_releaseFactory implements Provider<SharedPreferences> {
  private final AppModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public AppModule_ProvideConfigPreferences$library_releaseFactory(AppModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideConfigPreferences$library_release(module, contextProvider.get());
  }

  public static AppModule_ProvideConfigPreferences$library_releaseFactory create(AppModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new AppModule_ProvideConfigPreferences$library_releaseFactory(module, contextProvider);
  }

  /**
   * A null result from the module is rejected with NullPointerException, so callers always receive
   * a non-null preferences object.
   */
  public static SharedPreferences provideConfigPreferences$library_release(AppModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfigPreferences$library_release(context));
  }
}
