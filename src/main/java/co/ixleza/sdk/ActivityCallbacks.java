/*
 * Marks types that receive Android activity lifecycle callbacks, adding nothing.
 */
package co.ixleza.sdk;

import android.app.Application;

public interface ActivityCallbacks extends Application.ActivityLifecycleCallbacks {
}
