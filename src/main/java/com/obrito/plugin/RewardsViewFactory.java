/*
 * Builds the past-rewards screen. Each createView makes a new PastRewardsView, fills it with the
 * statement manager's past rewards, passes it the network client for content and logs a screen
 * view. bindView sets the toolbar title from the same content source.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardsViewFactory implements ViewFactory2, CardBinder {

    public final PlugInCore app;
    public MetricsTracker analytics;

    public WeakReference<PastRewardsView> viewRef = new WeakReference<>(null);

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    public RewardsViewFactory(PlugInCore app)
    {
        this.app = app;
        analytics = app.getPluginConfig();
    }

    @Override
    public PastRewardsView createView(Context context)
    {
        final PastRewardsView view = newView(context);
        viewRef = new WeakReference<>(view);


        List items = app.getStatementManager().getPastRewards();
        view.setRewards(app.getNetworkClient(), items);

        analytics.newScreenView("past rewards").newEvent();

        return view;
    }

    /**
     * A separate method, so subclasses can supply a different view.
     */
    public PastRewardsView newView(Context context)
    {
        return new PastRewardsView(context);
    }

    @Override
    public void bindView(ToolbarController controller)
    {
        ContentItem item = app.getNetworkClient().getContent("rewards", "pastRewardsView", "title");
        controller.setTitle(item.getText());
    }
}
