package com.obrito.plugin;

public interface ToolbarListener {

    boolean canDismiss();

    void onDismiss();
}
