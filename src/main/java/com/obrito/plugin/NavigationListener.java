package com.obrito.plugin;

/**
 * A screen that can take the back press itself (NavigationController asks it before popping).
 */
public interface NavigationListener {
    default boolean canDismiss() {
        return false;
    }

    default void onDismiss3() {
    }

    default void bindView(ToolbarController toolbar) {
    }
}
