/*
 * Presents the account-transferred step of the password reset flow. setAccountInfo should run
 * before createView, because createView passes accountId and accountType to the view along with
 * the model's items. continueTransfer tracks the tap and moves the model to the new-password
 * screen. bindView clears the navigation icon and sets the screen title.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ResetPasswordPresenter implements ViewFactory2, CardBinder {

    public final PasswordResetFlow model;
    public final PlugInCore app;
    public WeakReference<AccountTransferredView> viewRef = new WeakReference<>(null);

    public String accountId;
    public String accountType;

    public ResetPasswordPresenter(PlugInCore app, PasswordResetFlow model) {
        this.model = model;
        this.app = app;
    }

    @Override
    public AccountTransferredView createView(Context context) {
        AccountTransferredView view = new AccountTransferredView(context);
        // The previous view is detached from this presenter before the new one takes over.
        AccountTransferredView previousView = viewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.bindContent(app.getNetworkClient(), accountId, accountType, model.getItems());
        return view;
    }

    public void setAccountInfo(String accountId, String accountType) {
        this.accountId = accountId;
        this.accountType = accountType;
    }

    public void continueTransfer() {
        app.pluginConfig()
                .newEventWithLabels("reset password", "reset password account transfer", "tap continue")
                .send();
        model.showNewPasswordScreen();
    }

    @Override
    public void bindView(ToolbarController toolbarCtrl) {
        // The navigation icon is removed from the toolbar; this presenter also reports false from
        // allowsBack.
        toolbarCtrl.setNavigationIcon((Drawable) null);
        app.getNetworkClient().getContent("resetPassword", "header", "screenTitle").bindToolbar(toolbarCtrl.getToolbar());
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

}
