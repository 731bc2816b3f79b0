package com.obrito.plugin;

import com.obrito.plugin.model.UserProfile;

/**
 * Verification step shown before editing one profile section. On a passed check it opens the
 * editor for that section.
 */
public class ViewProfileItem extends BaseVerificationPresenter2 {

    public String section;
    public UserProfile profile;

    public ViewProfileItem(AppContext context, EligibilityService eligibilityService, boolean isCvvMode, String section, UserProfile profile) {
        super(context, eligibilityService, isCvvMode);
        this.section = section;
        this.profile = profile;
    }

    @Override
    public ApiResponse requestCvv(boolean pullCredentialsForLogin, String cvv, String dob) {
        // pullCredentialsForLogin is ignored in both request methods.
        return ApiResponse.fromRequest(ProfileRequests.eligibilityRequest(cvv, dob));
    }

    @Override
    public ApiResponse requestSsn(boolean pullCredentialsForLogin, String ssn, String zip) {
        return ApiResponse.fromRequest(ProfileRequests.eligibilityZipRequest(ssn, zip));
    }

    @Override
    public String getPageName() {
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
    public void onSuccessResponse(ApiResponse response) {
        // section must equal one of these three strings exactly. Any other value navigates
        // nowhere, and a null section throws NullPointerException from the String switch.
        switch (section) {
            case "contact information":
                context.getScreenFlow().navigate(new ContactInfoPresenter(context, profile));
                break;

            case "address":
                context.getScreenFlow().navigate(new AddressEditPresenter(context, profile));
                break;

            case "annual net income":
                context.getScreenFlow().navigate(new IncomeEditor(context, profile));
                break;
        }
    }

    @Override
    public void onRedirectResponse(ApiResponse response) {
        // A redirect leads to the same editors as a success.
        switch (section) {
            case "contact information":
                context.getScreenFlow().navigate(new ContactInfoPresenter(context, profile));
                break;

            case "address":
                context.getScreenFlow().navigate(new AddressEditPresenter(context, profile));
                break;

            case "annual net income":
                context.getScreenFlow().navigate(new IncomeEditor(context, profile));
                break;
        }
    }

    @Override
    public void onDismissed() {
        // Dismissing pops the account stack back to the entry tagged with ProfileController's
        // simple name.
        context.getScreenFlow().navigate(
                new NavigationEvent.NavigationEventBuilder()
                        .addPopToTag(NavigationTarget.ACCOUNT, ProfileController.class.getSimpleName())
                        .build()
        );
    }


}
