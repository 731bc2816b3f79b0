/*
 * Puts the version string that SynchronyPlugIn.getVersionText returns for a named group into a
 * TextView.
 */
package com.obrito.plugin;

import android.content.Context;
import android.widget.TextView;

public abstract class VersionTextUtils {

    public static void setVersionText(TextView view, String group) {
        view.setText(getVersionText(view.getContext(), group));
    }

    public static String getVersionText(Context context, String group) {
        return SynchronyPlugIn.getVersionText(group);
    }

}
