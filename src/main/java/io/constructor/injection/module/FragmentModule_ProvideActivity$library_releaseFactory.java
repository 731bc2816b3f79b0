/*
 * Supplies the FragmentActivity held by a FragmentModule, calling the module on every get(). The
 * result is returned without checkNotNullFromProvides, so a null from the module passes straight
 * through to the caller.
 */
package io.constructor.injection.module;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Provider;

public final class FragmentModule_ProvideActivity$library_releaseFactory implements Provider<FragmentActivity> {
  private final FragmentModule module;

  public FragmentModule_ProvideActivity$library_releaseFactory(FragmentModule module) {
    this.module = module;
  }

  @Override
  public FragmentActivity get() {
    return provideActivity$library_release(module);
  }

  public static FragmentModule_ProvideActivity$library_releaseFactory create(FragmentModule module) {
    return new FragmentModule_ProvideActivity$library_releaseFactory(module);
  }

  public static FragmentActivity provideActivity$library_release(FragmentModule instance) {
    return instance.provideActivity$library_release();
  }
}
