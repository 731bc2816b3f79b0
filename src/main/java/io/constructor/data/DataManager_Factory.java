/*
 * Supplies DataManager instances to Dagger: get() pulls a ConstructorApi and a Moshi from the two
 * injected providers and hands them to the DataManager constructor through newInstance. The
 * factory caches nothing, so each get() builds a new DataManager; a single instance comes only
 * from wrapping the factory, as DaggerAppComponent does with DoubleCheck.
 */
package io.constructor.data;

import com.squareup.moshi.Moshi;

import dagger.internal.Provider;

import io.constructor.data.remote.ConstructorApi;

public final class DataManager_Factory implements Provider<DataManager> {
  private final javax.inject.Provider<ConstructorApi> constructorApiProvider;

  private final javax.inject.Provider<Moshi> moshiProvider;

  public DataManager_Factory(javax.inject.Provider<ConstructorApi> constructorApiProvider,
      javax.inject.Provider<Moshi> moshiProvider) {
    this.constructorApiProvider = constructorApiProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public DataManager get() {
    return newInstance(constructorApiProvider.get(), moshiProvider.get());
  }

  public static DataManager_Factory create(javax.inject.Provider<ConstructorApi> constructorApiProvider,
      javax.inject.Provider<Moshi> moshiProvider) {
    return new DataManager_Factory(constructorApiProvider, moshiProvider);
  }

  public static DataManager newInstance(ConstructorApi constructorApi, Moshi moshi) {
    return new DataManager(constructorApi, moshi);
  }
}
