/*
 * Hands out the Context held by an ActivityModule. Every get() calls the module afresh, and a null
 * result is turned into a NullPointerException by checkNotNullFromProvides before the caller sees
 * it.
 */
package io.constructor.injection.module;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ActivityModule_ProvidesContext$library_releaseFactory implements Provider<Context> {
  private final ActivityModule module;

  public ActivityModule_ProvidesContext$library_releaseFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext$library_release(module);
  }

  public static ActivityModule_ProvidesContext$library_releaseFactory create(ActivityModule module) {
    return new ActivityModule_ProvidesContext$library_releaseFactory(module);
  }

  public static Context providesContext$library_release(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesContext$library_release());
  }
}
