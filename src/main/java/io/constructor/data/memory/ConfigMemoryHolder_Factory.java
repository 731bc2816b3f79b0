/*
 * Creates a new ConfigMemoryHolder on every get(); since the factory needs no inputs, create()
 * hands back one shared factory held lazily in InstanceHolder.
 */
package io.constructor.data.memory;

import dagger.internal.Provider;

public final class ConfigMemoryHolder_Factory implements Provider<ConfigMemoryHolder> {
  @Override
  public ConfigMemoryHolder get() {
    return newInstance();
  }

  public static ConfigMemoryHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConfigMemoryHolder newInstance() {
    return new ConfigMemoryHolder();
  }

  private static final class InstanceHolder {
    private static final ConfigMemoryHolder_Factory INSTANCE = new ConfigMemoryHolder_Factory();
  }
}
