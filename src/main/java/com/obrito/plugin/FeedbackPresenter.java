/*
 * Presents the feedback thank-you screen. createView builds a FeedbackConfirmationView, wires this
 * presenter as its listener and reports the screen. bindView replaces the navigation icon with a
 * close button whose tap logs an event and closes the activity host. navigateToAccount logs a
 * different event and pops to the account root. The screen refuses dismissal and ignores
 * onDismiss.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import com.dynatrace.android.callback.Callback;

import java.lang.ref.WeakReference;

public class FeedbackPresenter implements ViewFactory2, ToolbarListener, NavigationListener {
    public final PlugInCore session;
    public WeakReference<FeedbackConfirmationView> viewRef = new WeakReference<>(null);

    /**
     * Creates a new Presenter with the specified session.
     * @param session the app context for services
     */
    public FeedbackPresenter(final PlugInCore session) {
        this.session = session;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View createView(final Context context) {
        FeedbackConfirmationView v = newFeedbackView(context);
        final FeedbackConfirmationView prevView = viewRef.get();
        // Detach the replaced view so it stops calling this presenter.
        if (prevView != null) {
            prevView.setListener(null);
        }
        viewRef = new WeakReference<>(v);
        v.setListener(this);
        v.applyStyle(session.getNetworkClient());
        // Sent on every creation, recreations included.
        session.getPluginConfig().newScreenView("thank you for your feedback").setPromoRef("5").send();
        return v;
    }

    public FeedbackConfirmationView newFeedbackView(final Context context) {
        return new FeedbackConfirmationView(context);
    }

    @Override
    public boolean canDismiss() {
        // Returning false blocks dismissal, so the close button and navigateToAccount are the
        // exits this class provides.
        return false;
    }

    public final void trackCloseTap() {
        session.getPluginConfig().newEventWithLabels("feedback", "feedback navigation", "tap close").send();
    }

    @Override
    public void onDismiss() {
        // do nothing
    }

    /**
     * When the user is really finished with the feedback screens, returns back to the account overview
     */
    public void navigateToAccount() {
        session.getPluginConfig().newEventWithLabels("feedback", "thank you for your feedback", "tap close").send();
        new OperationList.OperationListBuilder()
                .addPopToRoot(NavigationTarget.ACCOUNT)
                .execute(session);
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        ConfigManager2 contentManager = session.getNetworkClient();
        toolbarControl.setNavigationIcon((Drawable) null);
        toolbarControl.showCloseButton(item -> {
            // The enter and exit calls bracket the handler for the monitoring library, and the
            // finally block makes the exit call run even when the handler throws.
            Callback.onMenuItemClick_enter(item);
            try {
                return onMenuItemSelected(item);
            } finally {
                Callback.onMenuItemClick_exit();
            }
        });
        // The toolbar title comes from the appFeedback form content.
        contentManager.getContent("appFeedback", "form", "title")
                .applyToToolbar(toolbarControl.getToolbar());
    }

    public final boolean onMenuItemSelected(final MenuItem menuItem)
    {
        trackCloseTap();
        session.getActivityHost().close();
        // Returning true marks the menu click as consumed.
        return true;
    }
}
