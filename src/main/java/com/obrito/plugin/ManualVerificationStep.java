package com.obrito.plugin;

import com.obrito.plugin.model.UserProfile;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequests;

/**
 * Verification step before viewing or editing a profile section.
 * When successful the editor for the requested section is shown.
 */
public class ManualVerificationStep extends OtpFlow {

    public String section;
    public UserProfile profile;
    public ProfileController controller;

    public ManualVerificationStep(PlugInCore host, FingerprintStore fingerprints, String section, UserProfile profile, ProfileController controller) {
        super(host, fingerprints);

        this.section = section;
        this.profile = profile;
        this.controller = controller;
    }

    /**
     * Pass the OTP delivery methods on to the profile controller.
     *
     * @param otpDeliveryMethods response data
     */
    @Override
    public void showDeliveryMethods(OtpPhoneAndDeliveryMethods otpDeliveryMethods) {
        controller.showDeliveryMethods(otpDeliveryMethods);
    }

    /**
     * Push the profile verification item, tracking the cvv screen when
     * the flag is set and the ssn screen otherwise.
     *
     * @param primary true for the CVV check, false for SSN; passed on to the verification item
     */
    @Override
    public void proceedWithoutBiometric(boolean primary) {

        // The CVV flag is passed through, and it also picks which verify screen name is
        // tracked.
        ViewProfileItem dialog = new ViewProfileItem(host, storedCredentials, primary, section, profile);

        if (primary) {
            host.getPluginConfig().newScreenView("view profile verify cvv").send();
        } else {
            host.getPluginConfig().newScreenView("view profile verify ssn").send();
        }

        host.getNavigator().navigate(dialog);
    }

    @Override
    public WalletApiResult requestResponse() {
        return WalletApiResult.fromRequest(EditProfileRequests.evaluateRiskRequest());
    }

    @Override
    public String getBiometricTitle() {
        return "Manual Verification";
    }

    @Override
    public String getBiometricSubtitle() {
        return "Verify to view profile";
    }

    @Override
    public OtpRequests.OtpRequestType getOtpListener() {
        return OtpRequests.OtpRequestType.VIEW_EDIT_PROFILE;
    }

    @Override
    public String getEventCategory() {
        return "view profile";
    }

    @Override
    public WalletApiResult requestOtpCode(String cvv, String dob) {
        return WalletApiResult.fromRequest(EditProfileRequests.eligibilityRequest(cvv, dob));
    }

    @Override
    public boolean isResponseHandled(WalletApiResult result) {
        // The match is exact and case-sensitive, and a null section throws NullPointerException.
        // An unknown section pushes nothing but is still reported as handled.
        switch (section) {
            case "annual net income":
                host.getNavigator().navigate(new IncomeEditor(host, profile));
                break;
            case "address":
                host.getNavigator().navigate(new AddressEditPresenter(host, profile));
                break;
            case "contact information":
                host.getNavigator().navigate(new ContactInfoPresenter(host, profile));
                break;
        }

        return true;
    }

    @Override
    public WalletApiResult requestOtpCodeFallback(String ssn, String zip) {
        // The fallback sends the zip-based eligibility request with the SSN and ZIP code.
        return WalletApiResult.fromRequest(EditProfileRequests.eligibilityZipRequest(ssn, zip));
    }
}
