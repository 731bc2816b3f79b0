/*
 * Supplies the Fragment from a FragmentModule on each get() and passes it through
 * checkNotNullFromProvides, which throws NullPointerException on null. This differs from the
 * FragmentModule activity and context factories, which return the module's value unchecked.
 */
package io.constructor.injection.module;

import androidx.fragment.app.Fragment;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FragmentModule_ProvidesFragment$library_releaseFactory implements Provider<Fragment> {
  private final FragmentModule module;

  public FragmentModule_ProvidesFragment$library_releaseFactory(FragmentModule module) {
    this.module = module;
  }

  @Override
  public Fragment get() {
    return providesFragment$library_release(module);
  }

  public static FragmentModule_ProvidesFragment$library_releaseFactory create(
      FragmentModule module) {
    return new FragmentModule_ProvidesFragment$library_releaseFactory(module);
  }

  public static Fragment providesFragment$library_release(FragmentModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesFragment$library_release());
  }
}
