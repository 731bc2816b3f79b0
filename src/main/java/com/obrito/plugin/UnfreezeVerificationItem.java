/*
 * OtpFlow used to verify the user before a card is unfrozen. It supplies the unfreeze-specific
 * requests (risk evaluation, CVV with date of birth, and SSN with ZIP), the titles, the event
 * category and the OTP request type. Showing delivery methods is forwarded to the given callback.
 * A response carrying the "credit_card_unfreeze" action calls the FreezeCardListener to unfreeze.
 * Without biometrics, it navigates to an UnfreezeAccountAction for CVV or SSN entry.
 */
package com.obrito.plugin;

import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequests;

public class UnfreezeVerificationItem extends OtpFlow {

    public final OtpRequests.OtpCallback callback;
    public final FreezeCardListener unfreezeFlow;

    public UnfreezeVerificationItem(PlugInCore host, FingerprintStore eligibilityService, FreezeCardListener unfreezeFlow, OtpRequests.OtpCallback callback) {
        super(host, eligibilityService);
        this.callback = callback;
        this.unfreezeFlow = unfreezeFlow;
    }

    @Override
    public void showDeliveryMethods(OtpPhoneAndDeliveryMethods otpPhoneAndDeliveryMethods) {
        // The display of delivery methods is left entirely to the supplied callback.
        callback.showDeliveryMethods(otpPhoneAndDeliveryMethods);
    }

    @Override
    public void proceedWithoutBiometric(boolean cvvMethod) {
        // The action screen receives the stored credentials and the unfreeze listener inherited
        // from this flow, plus the chosen method.
        UnfreezeAccountAction unfreezeItem = new UnfreezeAccountAction(this.host, this.storedCredentials, this.unfreezeFlow, cvvMethod);
        // The analytics event name records the chosen method: CVV when cvvMethod is true, SSN
        // otherwise.
        if (cvvMethod) {
            this.host.getPluginConfig().event("unfreeze account verify cvv").send();
        } else {
            this.host.getPluginConfig().event("unfreeze account verify ssn").send();
        }
        this.host.getNavigator().navigate(unfreezeItem);
    }

    @Override
    public WalletApiResult requestResponse() {
        return WalletApiResult.fromRequest(FreezeRequests.evaluateRiskRequest());
    }

    @Override
    public String getBiometricTitle() {
        return "Manual Verification";
    }

    @Override
    public String getBiometricSubtitle() {
        return "Verify to unfreeze card";
    }

    @Override
    public boolean isResponseHandled(WalletApiResult r) {
        // Any other action returns false without calling the listener; only the unfreeze action
        // unfreezes the card and counts as handled.
        if (!r.getAction().equals("credit_card_unfreeze")) return false;
        unfreezeFlow.unfreezeCard();
        return true;
    }

    @Override
    public String getEventCategory() {
        return "unfreeze account";
    }

    @Override
    public void onSubmitFailed() {
        super.onSubmitFailed();
        // After the base class's failure handling, the listener is asked to refresh its state.
        unfreezeFlow.refreshOnResume();
    }

    @Override
    public WalletApiResult requestOtpCode(String cvv, String dob) {
        // The CVV and date of birth are sent unchanged in the eligibility request.
        return WalletApiResult.fromRequest(FreezeRequests.cvvDobEligibilityRequest(cvv, dob));
    }

    @Override
    public OtpRequests.OtpRequestType getOtpListener() {
        return OtpRequests.OtpRequestType.UNFREEZE_ACCOUNT;
    }

    @Override
    public WalletApiResult requestOtpCodeFallback(String ssn, String zip) {
        // The SSN and ZIP fallback uses its own eligibility request.
        return WalletApiResult.fromRequest(FreezeRequests.ssnZipEligibilityRequest(ssn, zip));
    }
}
