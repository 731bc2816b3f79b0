/*
 * Tracks whether the app is in the foreground by counting started activities: the count going from
 * zero to one marks foreground and returning to zero marks background. Pause and resume callbacks
 * also pause or resume the monitor of the BackgroundExecutor resolved through the ConnectionKey,
 * when one resolves.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
  public final ConnectionKey components;
  public boolean inForeground = false;
  public int startedActivityCount = 0;

  public ForegroundTracker(ConnectionKey components) {
    this.components = components;
  }

  public final void markForeground() {
    // If a pause or resume arrives while the count is zero, as when an activity's start was not
    // seen, the count becomes one so the matching stop brings it back to zero: resume then stop
    // gives 1, then 0 and background.
    if (startedActivityCount == 0) {
      startedActivityCount = 1;
      setInForeground(true);
    }
  }

  public boolean isInForeground() {
    synchronized(this) {
      return inForeground;
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
    markForeground();
    BackgroundExecutor executor = components.resolve();
    if (executor != null) {
      executor.getMonitor().pause();
    }

  }

  @Override
  public void onActivityResumed(Activity activity) {
    markForeground();
    BackgroundExecutor executor = components.resolve();
    if (executor != null) {
      executor.getMonitor().resume();
    }

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    if (startedActivityCount == 0) {
      setInForeground(true);
    }

    // Incremented after the check, so only the first start flips the flag.
    ++startedActivityCount;
  }

  @Override
  public void onActivityStopped(Activity activity) {
    --startedActivityCount;
    if (startedActivityCount == 0) {
      setInForeground(false);
    }

  }

  public final void setInForeground(boolean value) {
    synchronized(this) {
      inForeground = value;
    }
  }
}
