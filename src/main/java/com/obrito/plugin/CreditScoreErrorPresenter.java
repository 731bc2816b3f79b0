package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

/**
 * Presenter for the credit score error screen.
 */
public class CreditScoreErrorPresenter implements ViewFactory2, CardBinder, ToolbarListener {
    /**
     * Held weakly so the presenter does not keep a closed screen alive.
     */
    public WeakReference<CreditScoreErrorView> screenRef = new WeakReference<>(null);
    public final PlugInCore controller;
    public MetricsTracker analytics;

    /**
     * Creates a CreditScoreErrorPresenter.
     *
     * @param controller The central controller for the SDK.
     */
    public CreditScoreErrorPresenter(PlugInCore controller) {
        this.controller = controller;
        this.analytics = controller.getPluginConfig();
    }

    /**
     * Creates and binds the view for this presenter.
     *
     * @param context The context for inflating the view.
     * @return The created CreditScoreErrorView.
     */
    @Override
    public CreditScoreErrorView createView(Context context) {
        // The view is built through buildView, so a subclass overriding it supplies the view that
        // gets bound here.
        CreditScoreErrorView view = buildView(context);
        screenRef = new WeakReference<>(view);
        view.setListener(this);
        view.bindText(controller.getNetworkClient());
        analytics
                .newEvent()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("credit score error screen")
                .send();
        return view;
    }

    /**
     * Builds the view.
     *
     * @param context The context for inflating the view.
     * @return A new CreditScoreErrorView instance.
     */
    public CreditScoreErrorView buildView(Context context) {
        return new CreditScoreErrorView(context);
    }

    /**
     * Configures the toolbar for this screen.
     *
     * @param control The toolbar control to configure.
     */
    @Override
    public void bindView(ToolbarController control) {
        // The navigation icon is removed, leaving the close button as the only way out.
        control.applyNavigationIcon((Drawable) null);
        control.showCloseButton();
        control.setTitle(controller.getNetworkClient().getContent("creditScore", "error", "title").getValue());

        Toolbar toolbar = control.getToolbar();
        // Posted, so it runs after the toolbar has built its action menu. Then the first menu
        // child, the close button, gets the menuItemClose id. Nothing happens if no action menu
        // view is found.
        toolbar.post(() -> {
            ViewGroup actionMenuView = ViewUtils.findActionMenuView(toolbar);
            if (actionMenuView != null) {
                actionMenuView.getChildAt(0).setId(R.id.menuItemClose);
            }
        });
    }

    /**
     * Determines if this screen can be dismissed.
     *
     * @return {@code true} by default.
     */
    @Override
    public boolean canDismiss() {
        return true;
    }

    /**
     * Handles the dismissal of this screen.
     */
    @Override
    public void onDismiss3() {
        // Dismissal goes through closeScreen, so it also navigates to the account section and
        // records a cancel event.
        closeScreen();
    }

    /**
     * Checks if this screen's view has a toolbar.
     *
     * @return {@code true} by default.
     */
    @Override
    public boolean showsToolbar() {
        return true;
    }

    /**
     * Closes the current screen and navigates back to the account page.
     */
    public void closeScreen() {
        // Navigation happens first, then the cancel tap is tracked under the error screen
        // category.
        controller.getNavigator().navigate(
                new OperationList.OperationListBuilder()
                        .addToSection(NavigationTarget.ACCOUNT)
                        .build()
        );
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score error screen")
                .setEventAction("cancel")
                .setEventLabel("tap")
                .send();
    }
}
