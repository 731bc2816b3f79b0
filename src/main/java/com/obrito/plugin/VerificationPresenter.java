package com.obrito.plugin;

/**
 * Verification for the digital card by CVV and date of birth, or by SSN and ZIP. A verified
 * answer carries the card, which is kept and shown.
 */
public class VerificationPresenter extends BaseVerificationPresenter2 {

    public VerificationPresenter(PlugInCore context, FingerprintStore store, boolean cvvMode) {
        super(context, store, cvvMode);
    }

    @Override
    public void onSuccessResponse(WalletApiResult response) {
        showCard(response);
    }

    @Override
    public void onRedirectResponse(WalletApiResult response) {
        showCard(response);
    }

    public final void showCard(WalletApiResult response) {
        DigitalCardManager cards = context.getExportManager();
        context.getNavigator().showModelWithContent(NavigationTarget.ACCOUNT, new DigitalCardPresenter2(context, cards.updateCardFromResponse(response)));
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public String getFlowName() {
        return "digital card";
    }

    @Override
    public String getScreenName() {
        return getFlowName();
    }

    @Override
    public WalletApiResult requestCvv(boolean saveLogin, String cvv, String dob) {
        return context.getExportManager().requestDigitalCard(cvv, dob);
    }

    @Override
    public WalletApiResult requestSsn(boolean saveLogin, String ssn, String zip) {
        return context.getExportManager().requestCardRefresh(ssn, zip);
    }
}
