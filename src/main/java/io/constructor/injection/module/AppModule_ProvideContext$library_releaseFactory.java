/*
 * Returns the Context held by an AppModule, null-checked through checkNotNullFromProvides on every
 * get(). Because nothing is cached, DaggerAppComponent.context() and the preferences factory go
 * back to the module each time.
 */
package io.constructor.injection.module;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideContext$library_releaseFactory implements Provider<Context> {
  private final AppModule module;

  public AppModule_ProvideContext$library_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$library_release(module);
  }

  public static AppModule_ProvideContext$library_releaseFactory create(AppModule module) {
    return new AppModule_ProvideContext$library_releaseFactory(module);
  }

  public static Context provideContext$library_release(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext$library_release());
  }
}
