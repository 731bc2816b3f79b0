/*
 * Builds a PreferencesHelper from an AppModule and a SharedPreferences instance. get() resolves
 * the preferences provider first, so a fresh SharedPreferences lookup happens on every call, and
 * then delegates to the static method.
 */
package io.constructor.injection.module;

import android.content.SharedPreferences;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.constructor.data.local.PreferencesHelper;

public final class AppModule_ProvidePreferenceHelper$library_releaseFactory implements Provider<PreferencesHelper> {
  private final AppModule module;

  private final javax.inject.Provider<SharedPreferences> preferencesProvider;

  public AppModule_ProvidePreferenceHelper$library_releaseFactory(AppModule module,
      javax.inject.Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PreferencesHelper get() {
    return providePreferenceHelper$library_release(module, preferencesProvider.get());
  }

  public static AppModule_ProvidePreferenceHelper$library_releaseFactory create(AppModule module,
      javax.inject.Provider<SharedPreferences> preferencesProvider) {
    return new AppModule_ProvidePreferenceHelper$library_releaseFactory(module, preferencesProvider);
  }

  /**
   * Also called directly by DaggerAppComponent.preferenceHelper() with preferences it obtained
   * itself; a null result from the module raises NullPointerException, so the helper returned is
   * never null.
   */
  public static PreferencesHelper providePreferenceHelper$library_release(AppModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.providePreferenceHelper$library_release(preferences));
  }
}
