/*
 * Runs identity verification for unfreezing a card. requestSsn and requestCvv turn the entered
 * data into eligibility requests. Both a success and a redirect result call refreshAccount, which
 * tells the FreezeCardListener to unfreeze and then pops navigation back to the account screen. A
 * dismissal asks the listener to refresh on resume. inProgress blocks canDismiss while onDismiss3
 * runs.
 */
package com.obrito.plugin;

public class UnfreezeAccountAction
        extends BaseVerificationPresenter2
        implements EventBus.EventListener, NavigationListener {

    public final FreezeCardListener controller;
    public boolean inProgress;

    public UnfreezeAccountAction(PlugInCore context,
                                 FingerprintStore fingerprintStore,
                                 FreezeCardListener controller,
                                 boolean cvvMode) {
        super(context, fingerprintStore, cvvMode);

        this.controller = controller;

        // The instance registers with EventBus as soon as it is built.
        EventBus.register(this);
    }

    @Override
    public void onSuccessResponse(WalletApiResult results) {
        refreshAccount();
    }

    @Override
    public void onRedirectResponse(WalletApiResult results) {
        // A redirect is handled the same way as a success.
        refreshAccount();
    }

    @Override
    public boolean canDismiss() {
        // Returns false only while onDismiss3 is running.
        return !this.inProgress;
    }

    @Override
    public String getScreenName() {
        return getFlowName();
    }

    @Override
    public String getFlowName() {
        return "unfreeze account";
    }

    @Override
    public VerificationView.VerificationTexts buildDialogOptions() {
        ConfigManager2 networkClient = this.context.getNetworkClient();
        return VerificationView.loadStrings(networkClient);
    }

    public final void refreshAccount() {
        this.controller.unfreezeCard();
        // The pop target is tagged with the simple name of FreezeCardListener.
        String tag = FreezeCardListener.class.getSimpleName();
        OperationList navEvent = new OperationList.OperationListBuilder()
                .addPopToTag(NavigationTarget.ACCOUNT, tag)
                .build();

        context.getNavigationManager().navigate(navEvent);
    }

    @Override
    public void onDismissed() {
        this.controller.refreshOnResume();
    }

    @Override
    public WalletApiResult requestSsn(boolean saveLogin, String ssn, String zip) {
        // saveLogin is not used.
        ApiRequest transaction = FreezeRequests.ssnZipEligibilityRequest(ssn, zip);
        // Unlike requestCvv, this ignores saveLogin and uses only ssn and zip.
        return WalletApiResult.fromRequest(transaction);
    }

    @Override
    public WalletApiResult requestCvv(boolean saveLogin, String cvv, String dob) {
        ApiRequest transaction = FreezeRequests.cvvDobEligibilityRequest(cvv, dob);
        return WalletApiResult.fromRequest(transaction);
    }

    @Override
    public void onDismiss3() {
        // The flag is set only for the duration of onDismissed, so canDismiss reports false to
        // anything called within it.
        this.inProgress = true;
        onDismissed();
        this.inProgress = false;
    }
}
