package com.obrito.plugin;

import com.dratara.sdk.utility.GpEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared event bus and listener list. The shared instance is available through {@link #getInstance()}.
 */
public final class AppEventHub {
  /**
   * Created eagerly at class load, with debugMode true.
   */
  public static AppEventHub instance = new AppEventHub(true);

  /**
   * Constant false, so isFeatureEnabled always returns false; featureActive is also fixed at
   * false.
   */
  public final boolean featureEnabled = false;
  public final boolean featureActive = false;
  public final GpEventBus eventBus = new GpEventBus<>(true);
  public final List listeners = new ArrayList<>();
  public final boolean debugMode;

  public AppEventHub(boolean debugMode) {
    this.debugMode = debugMode;
  }

    /**
   * @return The shared instance of this class.
   */
  public static synchronized AppEventHub getInstance() {
    return instance;
  }

  public boolean isFeatureEnabled() {
    return featureEnabled;
  }
}
