/*
 * Presents the cancel-payment failure screen. createView builds the error view, makes this
 * presenter its listener, themes it and records a screen view. onDoneTapped records the tap and
 * resets navigation to the account screen. Back is disabled and the toolbar shows no navigation
 * icon.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CancelPaymentPresenter implements ViewFactory2, ToolbarListener
{
    public final ConfigManager2 textProvider;
    public PlugInCore sdk;


    public CancelPaymentPresenter(PlugInCore sdk) {
        this.sdk = sdk;
        textProvider = sdk.getNetworkClient();
    }

    public CancelPaymentErrorView newCancelView(final Context context)
    {
        return new CancelPaymentErrorView(context);
    }

    public void openLink(String phoneNumber)
    {
        ViewAccessibility.dialPhone(phoneNumber);
    }

    @Override
    public CancelPaymentErrorView createView(Context context)
    {
        CancelPaymentErrorView cancelPaymentConfirmed = newCancelView(context);

        cancelPaymentConfirmed.setListener(this);
        cancelPaymentConfirmed.applyTheme(textProvider);

        // The screen-view hit carries the "cancelPaymentTryAgainText" content as dimension 7.
        sdk.getPluginConfig().newScreenView("cancel payment failure").setDimension7(textProvider.getContent("activity", "cancelPayment", "cancelPaymentTryAgainText").getText()).send();
        return cancelPaymentConfirmed;
    }

    public void onDoneTapped()
    {
        sdk.getPluginConfig().newEventWithLabels("activity", "cancel payment failure", "tap done").send();
        // Pops the whole stack and shows a new AccountPresenter, so the failure screen cannot be
        // returned to.
        sdk.getNavigator().navigate(new OperationList.OperationListBuilder()
                .addPopAllThenViewControl(NavigationTarget.ACCOUNT, new AccountPresenter(sdk)).build());
    }

    @Override
    public boolean isBackEnabled()
    {
        return false;
    }

    @Override
    public void bindView(ToolbarController control)
    {
        control.applyNavigationIcon((Drawable) null);
    }

}
