/*
 * Shows every payment source in a view the navigator can build, and handles the user's pick.
 * createView wires a fresh ViewAllBanksView to this presenter, sets the toolbar, style and data
 * from the BillingAccount, and logs a screen event each time it runs. selectSource records the
 * pick on that account and closes the screen.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class ViewAllSourcesPresenter implements ViewFactory2 {
    public BillingAccount selector;
    public PlugInCore session;
    /**
     * Held weakly so the presenter does not keep a discarded view alive, and starts out empty.
     */
    public WeakReference<ViewAllBanksView> viewRef = new WeakReference<>(null);

    public ViewAllSourcesPresenter(PlugInCore session, BillingAccount selector) {
        this.selector = selector;
        this.session = session;
    }


    @Override
    public boolean isTabletLayout() {
        return false;
    }

    @Override
    public ViewAllBanksView createView(Context context) {
        ViewAllBanksView current = viewRef.get();
        // A previous view that is still alive is detached first, so its taps no longer reach this
        // presenter.
        if (current != null) {
            current.setListener(null);
        }

        ViewAllBanksView view = newView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);

        ConfigManager2 manager = session.getNetworkClient();
        setupToolbar(manager, session.getNavigator().getToolbarControl().getToolbar());
        view.applyStyle(manager);
        view.setBankData(selector);
        session.getPluginConfig().event("view all banks").send();
        return view;
    }

    /**
     * Public and not final, so a subclass can override it to return a different view.
     */
    public ViewAllBanksView newView(Context context) {
        return new ViewAllBanksView(context);
    }

    public void setupToolbar(ConfigManager2 manager, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.sypi_ic_down_arrows);
        manager.getContent("payment", "viewAllSources", "screenTitle").applyTo(toolbar);
    }

    public void selectSource(String selectedId) {
        session.getPluginConfig().event("payments", "select payment source", "tap").send();
        // The chosen id is stored and promoted on the BillingAccount before the screen closes.
        selector.setBankId(selectedId);
        selector.promoteSelectedBank();
        session.getNavigator().finish();
    }

}
