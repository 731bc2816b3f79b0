/*
 * Parcelable object with a flag recording whether it has been processed.
 */
package com.obrito.plugin;

import android.os.Parcelable;

public interface Processable extends Parcelable {
    boolean isProcessed();
    void setProcessed(boolean processed);
}
