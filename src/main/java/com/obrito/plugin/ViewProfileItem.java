/*
 * Verification step that must pass before a profile section can be edited. The user proves
 * identity with CVV and date of birth, or with SSN and ZIP, through the edit-profile eligibility
 * requests. On success or on redirect it opens the editor for the stored section and passes the
 * profile along. A section other than "contact information", "address" or "annual net income"
 * matches no case, so nothing opens. Dismissing pops the account stack back to the
 * ProfileController tag.
 */
package com.obrito.plugin;

import com.obrito.plugin.model.UserProfile;

public class ViewProfileItem extends BaseVerificationPresenter2 {

    public String section;
    public UserProfile profile;

    /**
     * isCvvMode goes to the base presenter; section and profile are kept for the navigation after
     * verification.
     */
    public ViewProfileItem(PlugInCore context, FingerprintStore fingerprintStore, boolean isCvvMode, String section, UserProfile profile) {
        super(context, fingerprintStore, isCvvMode);
        this.section = section;
        this.profile = profile;
    }

    /**
     * The pullCredentialsForLogin flag is not used here, and the request carries only the CVV and
     * the date of birth.
     */
    @Override
    public WalletApiResult requestCvv(boolean pullCredentialsForLogin, String cvv, String dob) {
        return WalletApiResult.fromRequest(EditProfileRequests.eligibilityRequest(cvv, dob));
    }

    @Override
    public WalletApiResult requestSsn(boolean pullCredentialsForLogin, String ssn, String zip) {
        return WalletApiResult.fromRequest(EditProfileRequests.eligibilityZipRequest(ssn, zip));
    }

    @Override
    public String getScreenName() {
        // The screen name and the flow name are the same "view profile" string.
        return getFlowName();
    }

    @Override
    public String getFlowName() {
        return "view profile";
    }

    @Override
    public VerificationView.VerificationTexts buildDialogOptions() {
        return VerificationView.loadStrings(context.getNetworkClient());
    }

    @Override
    public void onSuccessResponse(WalletApiResult response) {
        // Switching on a null section throws NullPointerException; an unknown section matches no
        // case and does nothing.
        switch (section) {
            case "contact information":
                context.getNavigator().navigate(new ContactInfoPresenter(context, profile));
                break;

            case "address":
                context.getNavigator().navigate(new AddressEditPresenter(context, profile));
                break;

            case "annual net income":
                context.getNavigator().navigate(new IncomeEditor(context, profile));
                break;
        }
    }

    @Override
    public void onRedirectResponse(WalletApiResult response) {
        // A redirect opens the same editors as a success, with the same section choice.
        switch (section) {
            case "contact information":
                context.getNavigator().navigate(new ContactInfoPresenter(context, profile));
                break;

            case "address":
                context.getNavigator().navigate(new AddressEditPresenter(context, profile));
                break;

            case "annual net income":
                context.getNavigator().navigate(new IncomeEditor(context, profile));
                break;
        }
    }

    @Override
    public void onDismissed() {
        // Pops the account navigation stack back to the entry tagged with ProfileController's
        // simple class name.
        context.getNavigator().navigate(
                new OperationList.OperationListBuilder()
                        .addPopToTag(NavigationTarget.ACCOUNT, ProfileController.class.getSimpleName())
                        .build()
        );
    }


}
