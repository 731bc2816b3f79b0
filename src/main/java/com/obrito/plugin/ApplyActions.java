/*
 * Static helpers for leaving the apply flow. addCloseItem puts a "Close" icon item on a toolbar.
 * applyAndNavigate records the close with the prefill controller, clears that controller's state,
 * pops navigation back to the apply root and always returns true.
 */
package com.obrito.plugin;

import android.view.MenuItem;

public abstract class ApplyActions {

    public static void addCloseItem(ToolbarController toolbar, MenuItem.OnMenuItemClickListener listener) {

        toolbar.addMenuItem("Close", R.drawable.sypi_apply_icon_close, listener);
    }

    public static boolean applyAndNavigate(PlugInCore appContext, String applyContext) {

        ApplyController applyController = appContext.getPreFillManager();
        applyController.trackCloseNavigation(applyContext);

        applyController.clearState();

        appContext
            .getRouter()
            .navigate(new OperationList.OperationListBuilder()
            .addPopToRoot(NavigationTarget.APPLY).build());

        return true;
    }
}
