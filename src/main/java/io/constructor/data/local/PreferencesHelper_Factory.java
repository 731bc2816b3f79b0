/*
 * Builds a PreferencesHelper around the SharedPreferences taken from the injected provider.
 * Nothing is cached, so every get() resolves the provider again and returns a new helper.
 */
package io.constructor.data.local;

import android.content.SharedPreferences;

import dagger.internal.Provider;

public final class PreferencesHelper_Factory implements Provider<PreferencesHelper> {
  private final javax.inject.Provider<SharedPreferences> preferencesProvider;

  public PreferencesHelper_Factory(javax.inject.Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PreferencesHelper get() {
    return newInstance(preferencesProvider.get());
  }

  public static PreferencesHelper_Factory create(javax.inject.Provider<SharedPreferences> preferencesProvider) {
    return new PreferencesHelper_Factory(preferencesProvider);
  }

  /**
   * Static path for callers that already hold the preferences object; get() delegates here.
   */
  public static PreferencesHelper newInstance(SharedPreferences preferences) {
    return new PreferencesHelper(preferences);
  }
}
