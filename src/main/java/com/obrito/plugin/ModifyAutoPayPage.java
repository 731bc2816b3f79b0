/*
 * Presents the modify-autopay screen on top of AutoPayPresenter: it supplies the title, view type
 * and bank-list handling, and allows continuing only once a bank account is chosen and the terms
 * are agreed.
 */
package com.obrito.plugin;

import android.content.Context;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.AutoPay;

public class ModifyAutoPayPage extends AutoPayPresenter {
    public ModifyAutoPayPage(PlugInCore app, AutoPay autoPay) {
        super(app, autoPay);
    }

    @Override
    public String getTitle() {
        return "modify autopay";
    }

    @Override
    public ContentItem getScreenTitle() {
        return app.getNetworkClient().getContent("autopay", "modification", "screenTitle");
    }

    /**
     * Codes "200" and "300" rebuild the bank list and redraw the view. "400" shows the server
     * message, then, like a null result or any other code, posts a screen refresh to the UI
     * thread.
     */
    @Override
    public void handleBankResponse(ApiRequest request) {
        WalletApiResult response = WalletApiResult.fromRequest(request);
        if (response != null) {
            String code = response.getCode();
            if ("200".equals(code) || "300".equals(code)) {
                bankSelection = buildBankList(response);
                updateView();
                return;
            } else if ("400".equals(code)) {
                MessageDialogs.showDialog(response.getMessage());
            }
        }

        UiThreadUtil.post(() -> app.getNavigator().refreshScreen());
    }

    /**
     * Saves the agreement state first, then enables continue only with both a bank account and
     * agreement. Returns false without a live view, which also blocks onContinueClicked.
     */
    @Override
    public boolean refreshContinueButton() {
        AutoPayEnrollView container = viewRef.get();
        if (container == null) {
            return false;
        }

        saveViewState(container);
        boolean enabled = autoPay.getBankAccount() != null && container.isAgreed();
        container.setContinueButtonEnabled(enabled);

        return enabled;
    }

    @Override
    public AutoPayEnrollView newView(Context context) {
        return new AutoPayOptionsView(context);
    }

    /**
     * Rechecks the conditions on each tap so a stale enabled button cannot navigate.
     */
    @Override
    public void onContinueClicked() {
        if (!refreshContinueButton()) {
            return;
        }

        analytics.newEventWithLabels("autopay", "continue autopay", "tap").send();
        app.getNavigator().navigate(new AutoPayModifyFlow(app, autoPay));
    }

    @Override
    public void saveViewState(AutoPayEnrollView view) {
        this.termsAgreed = view.isAgreed();
    }
}
