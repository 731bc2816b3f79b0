package com.obrito.plugin;

/**
 * Verification flow for unfreezing the card. On success or redirect it tells the controller and
 * pops back to the account screen.
 */
public class UnfreezeAccountAction
        extends BaseVerificationPresenter2
        implements EventBus.EventListener, NavigationListener {

    public final FreezeCardListener controller;
    public boolean inProgress;

    public UnfreezeAccountAction(PlugInCore context,
                                 FingerprintStore dataProvider,
                                 FreezeCardListener controller,
                                 boolean andPin) {
        super(context, dataProvider, andPin);

        this.controller = controller;

        // Registers on the EventBus as soon as the object is constructed.
        EventBus.register(this);
    }

    @Override
    public void onSuccessResponse(WalletApiResult results) {
        refreshAccount();
    }

    @Override
    public void onRedirectResponse(WalletApiResult results) {
        // A redirect is handled exactly like a success.
        refreshAccount();
    }

    @Override
    public boolean canDismiss() {
        // Dismissal is refused while onDismiss3 is running.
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

    /**
     * Updates the controller before navigating, then pops back to the account entry tagged with
     * FreezeCardListener's simple name.
     */
    public final void refreshAccount() {
        this.controller.unfreezeCard();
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
    public WalletApiResult requestSsn(boolean isPrimary, String primaryToken, String secondaryToken) {
        // isPrimary is not used, and both tokens are sent.
        ApiRequest transaction = FreezeRequests.ssnZipEligibilityRequest(primaryToken, secondaryToken);
        return WalletApiResult.fromRequest(transaction);
    }

    @Override
    public WalletApiResult requestCvv(boolean isPrimary, String primaryToken, String secondaryToken) {
        ApiRequest transaction = FreezeRequests.cvvDobEligibilityRequest(primaryToken, secondaryToken);
        return WalletApiResult.fromRequest(transaction);
    }

    @Override
    public void onDismiss3() {
        // The flag is raised only around onDismissed, so canDismiss returns false during that
        // call.
        this.inProgress = true;
        onDismissed();
        this.inProgress = false;
    }
}
