package com.obrito.plugin;

import android.graphics.drawable.Drawable;

/**
 * Default toolbar and navigation behaviour: no navigation icon, dismissible.
 */
public interface DefaultToolbarHost extends NavigationListener, ToolbarListener {

    /**
     * Hosts using this default show no navigation icon. Implementers that need one override this.
     */
    @Override
    default void bindView(ToolbarController toolbarControl) {
        toolbarControl.setNavigationIcon((Drawable) null);
    }

    @Override
    default void onDismiss() {
        // do nothing
    }

    /**
     * Hosts using these defaults report themselves as dismissible.
     */
    @Override
    default boolean canDismiss() {
        return true;
    }
}
