/*
 * Hands out the Context held by a FragmentModule, calling the module on every get(). Like the
 * activity factory beside it, it applies no null check, so whatever the module returns, including
 * null, goes straight to the caller.
 */
package io.constructor.injection.module;

import android.content.Context;

import dagger.internal.Provider;

public final class FragmentModule_ProvidesContext$library_releaseFactory implements Provider<Context> {
  private final FragmentModule module;

  public FragmentModule_ProvidesContext$library_releaseFactory(FragmentModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext$library_release(module);
  }

  public static FragmentModule_ProvidesContext$library_releaseFactory create(
      FragmentModule module) {
    return new FragmentModule_ProvidesContext$library_releaseFactory(module);
  }

  public static Context providesContext$library_release(FragmentModule instance) {
    return instance.providesContext$library_release();
  }
}
