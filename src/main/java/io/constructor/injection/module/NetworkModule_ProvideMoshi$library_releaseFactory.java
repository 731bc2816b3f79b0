/*
 * Fetches a Moshi from the NetworkModule object through a stateless factory shared via
 * InstanceHolder. create() always returns that one factory, while each get() asks the module again
 * and throws NullPointerException if it returns null.
 */
package io.constructor.injection.module;

import com.squareup.moshi.Moshi;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideMoshi$library_releaseFactory implements Provider<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi$library_release();
  }

  public static NetworkModule_ProvideMoshi$library_releaseFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi$library_release() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMoshi$library_release());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideMoshi$library_releaseFactory INSTANCE = new NetworkModule_ProvideMoshi$library_releaseFactory();
  }
}
