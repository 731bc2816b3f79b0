/*
 * Drives the credit score enrollment screen. createView builds and binds the enrollment view and
 * records a screen view. An enroll tap runs onContinue on a background executor, which sends the
 * enrollment request and replaces the credit score stack with either a CreditScoreController or an
 * error presenter, depending on the response code. Dismissing returns to the account section and
 * records a cancel event.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.creditscore.CreditScoreController;

import java.lang.ref.WeakReference;

public class CreditScorePresenter implements ViewFactory2, ToolbarListener, NavigationListener
{
    public final PlugInCore sdk;
    public MetricsTracker tracker;
    /**
     * Created empty and set in createView; being weak, it does not keep the view reachable.
     */
    public WeakReference<CreditScoreEnrollView> screenRef = new WeakReference<>(null);

    public CreditScorePresenter(PlugInCore sdk)
    {
        this.sdk = sdk;
        this.tracker = sdk.getPluginConfig();
    }

    public CreditScoreEnrollView createScreen(Context context)
    {
        return new CreditScoreEnrollView(context);
    }

    @Override
    public CreditScoreEnrollView createView(Context context)
    {
        final CreditScoreEnrollView view = createScreen(context);
        this.screenRef = new WeakReference<>(view);

        view.setListener(this);
        view.bind(sdk.getNetworkClient());

        tracker.newEvent()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("credit score enrollment")
                .send();

        return view;
    }

    @Override
    public void bindView(ToolbarController control)
    {
        control.applyNavigationIcon((Drawable) null);
        control.showCloseButton();
        ContentItem title = sdk.getNetworkClient().getContent("creditScore", "enroll", "title");
        control.setTitle(title.getText());

        Toolbar toolbar = control.getToolbar();
        // Assigns an ID to the close button once the toolbar has processed its layout
        toolbar.post(() ->
        {
            // The posted task runs after the toolbar lays out. Only when an action menu view is
            // found does its first child get the menuItemClose ID.
            ViewGroup childAt = ViewUtils.findActionMenuView(toolbar);
            if (childAt != null)
                childAt.getChildAt(0).setId(R.id.menuItemClose);
        });
    }

    @Override
    public void onDismiss()
    {
        sdk.getNavigator().navigate(new OperationList.OperationListBuilder()
                .addToSection(NavigationTarget.ACCOUNT)
                .build());

        tracker.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score enrollment")
                .setEventAction("cancel")
                .setEventLabel("tap")
                .send();
    }

    public void onContinue()
    {
        OperationList event;
        final ApiRequest request = CreditScoreRequests.create(sdk, true);
        sdk.getNavigator().showLoading();

        String status = WalletApiResult.fromRequest(request).getCode();
        // Only the exact code string "200" counts as success; any other code, including other 2xx
        // values, leads to the error presenter.
        if ("200".equals(status))
        {
            // The credit score manager is refreshed before navigating to the controller that shows
            // the score.
            sdk.getCreditScoreManager().refresh();
            event = new OperationList.OperationListBuilder()
                    .addPopAllThenViewControl(NavigationTarget.CREDIT_SCORE, createEnrollView())
                    .build();
        }
        else
        {
            event =  new OperationList.OperationListBuilder()
                    .addPopAllThenViewControl(NavigationTarget.CREDIT_SCORE, createFallbackView())
                    .build();
        }

        // Loading is hidden on both paths before the navigation runs.
        sdk.getNavigator().hideLoading();
        sdk.getNavigator().navigate(event);
    }

    public CreditScoreErrorPresenter createFallbackView()
    {
        return new CreditScoreErrorPresenter(sdk);
    }

    public void onEnrollTapped()
    {
        // The tap is tracked immediately, while onContinue's request runs in the background.
        BackgroundExecutor.execute(this::onContinue);
        tracker.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("credit score enrollment")
                .setEventAction("enroll credit score")
                .setEventLabel("tap")
                .send();
    }

    public CreditScoreController createEnrollView()
    {
        return new CreditScoreController(sdk);
    }

    @Override
    public boolean canDismiss()
    {
        return true;
    }

    @Override
    public boolean isBackEnabled()
    {
        return true;
    }
}
