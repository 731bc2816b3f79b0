/*
 * Supplies the Activity held by an ActivityModule: get() and the static helper both call the
 * module's provide method and pass the result through checkNotNullFromProvides, which throws
 * NullPointerException on null. Nothing is cached, so each get() asks the module again.
 */
package io.constructor.injection.module;

import android.app.Activity;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ActivityModule_ProvideActivity$library_releaseFactory implements Provider<Activity> {
  private final ActivityModule module;

  public ActivityModule_ProvideActivity$library_releaseFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return provideActivity$library_release(module);
  }

  public static ActivityModule_ProvideActivity$library_releaseFactory create(ActivityModule module) {
    return new ActivityModule_ProvideActivity$library_releaseFactory(module);
  }

  public static Activity provideActivity$library_release(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideActivity$library_release());
  }
}
