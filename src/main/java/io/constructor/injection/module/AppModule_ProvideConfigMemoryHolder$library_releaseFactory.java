/*
 * Obtains a ConfigMemoryHolder from one specific AppModule instance on each get(), with no caching
 * in this class; single-instance behaviour comes from DoubleCheck in DaggerAppComponent.
 */
package io.constructor.injection.module;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.constructor.data.memory.ConfigMemoryHolder;

public final class AppModule_ProvideConfigMemoryHolder$library_releaseFactory implements Provider<ConfigMemoryHolder> {
  private final AppModule module;

  public AppModule_ProvideConfigMemoryHolder$library_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ConfigMemoryHolder get() {
    return provideConfigMemoryHolder$library_release(module);
  }

  public static AppModule_ProvideConfigMemoryHolder$library_releaseFactory create(
      AppModule module) {
    return new AppModule_ProvideConfigMemoryHolder$library_releaseFactory(module);
  }

  /**
   * Throws NullPointerException if the module returns null; the static form works without a
   * factory instance.
   */
  public static ConfigMemoryHolder provideConfigMemoryHolder$library_release(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideConfigMemoryHolder$library_release());
  }
}
