package com.obrito.plugin;

public interface ToolbarListener extends NavigationListener {

    default void onDismiss() {
    }

    /** NavigationController's dismiss reaches a toolbar listener through onDismiss. */
    @Override
    default void onDismiss3() {
        onDismiss();
    }
}
