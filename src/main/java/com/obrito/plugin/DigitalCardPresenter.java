/*
 * Leads the user to the digital card through the shared OTP flow. submit runs the eligibility
 * request on a background thread and handles the result on the UI thread. The outcome can lead to
 * OTP delivery or entry screens, SSN or CVV verification, a contact dialog or the card details.
 * cvvFirst records that the card was not loaded at construction; a DIGITAL_CARD_READY_TO_LOAD
 * event then submits, and only once, because submit clears the flag. Logout, cancel and submit
 * failure all reset navigation to the account screen.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpPresenter;
import com.obrito.plugin.otp.OtpVerifyPresenter;
import com.obrito.plugin.otp.OtpRequests;

public class DigitalCardPresenter extends OtpFlow implements OtpRequests.OtpCallback, EventListener {
    public final DigitalCardManager digitalCardFlow;
    public final MetricsTracker analytics;
    /**
     * True only while no card had been loaded; cleared by submit.
     */
    public boolean cvvFirst;

    public DigitalCardPresenter(PlugInCore appContext, FingerprintStore signal, DigitalCardManager digitalCardManager) {
        super(appContext, signal);
        this.digitalCardFlow = digitalCardManager;
        analytics = appContext.getPluginConfig();
        // true while the digital card has not been loaded yet
        cvvFirst = digitalCardManager.getDigitalCard() == null;
    }

    @Override
    public void showOtpEntry(OtpPhoneAndDeliveryMethods methodResponse, boolean resendHidden) {
        // The resend-hidden choice is passed on to the entry screen, which is tagged as a digital
        // card request.
        OtpVerifyPresenter otpPresenter = new OtpVerifyPresenter(this, this.host, methodResponse, resendHidden, OtpRequests.OtpRequestType.DIGITAL_CARD);
        otpPresenter.setActive(true);
        host.getNavigator().show(otpPresenter);
    }

    @Override
    public void proceedWithoutBiometric(boolean skipSsn) {
        // Uses a fresh FingerprintStore rather than the one given to the constructor; skipSsn
        // picks the CVV path over SSN.
        VerificationPresenter verification = new VerificationPresenter(host, new FingerprintStore(), skipSsn);
        host.getNavigator().show(verification);

        if (skipSsn) {
            analytics.newScreenView("digital card verify cvv").send();
        } else {
            analytics.newScreenView("digital card verify ssn").send();
        }
    }

    @Override
    public WalletApiResult requestResponse() {
        // Blocking call; submit runs it on a background thread.
        return WalletApiResult.fromRequest(DigitalCardRequests.digitalCardEligibilityRequest());
    }

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public void showResponseError(WalletApiResult response) {
        // show customers services dialog
        if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
            MessageDialogs.showContactUsDialog(host.getPluginConfig(), "digital card", response.getCustomerServicePhone(), response.getMessage(), null);
            onSubmitFailed();
        } else {
            showError(response.getMessage());
        }
    }

    @Override
    public OtpRequests.OtpRequestType getOtpListener() {
        return OtpRequests.OtpRequestType.DIGITAL_CARD;

    }

    @Override
    public String getEventCategory() {
        return "digital card";
    }

    @Override
    public void onSubmitFailed() {
        // Clears the whole back stack and shows a new account screen.
        host.getNavigator().navigate(
                new OperationList.OperationListBuilder()
                        .addPopAllThenViewControl(NavigationTarget.ACCOUNT, new AccountPresenter(host))
                        .build()
        );
    }

    @Override
    public void startLoading() {
        // Loading here means showing the profile presenter as the biometric fallback.
        showBiometricPrompt();
    }

    @Override
    public void submit() {
        // Cleared before the request, so a later ready-to-load event does not submit again.
        cvvFirst = false;
        // The request runs in the background and handleResponse runs back on the UI thread.
        host.postBackground(() -> {
            WalletApiResult res = requestResponse();

            host.runOnUiThread(()-> {
                handleResponse(res);
            });
        });
    }

    public void beginFlow() {
        submit();
    }

    // Biometric fallback
    public void showBiometricPrompt() {
        ProfilePresenter biometricPresenter = new ProfilePresenter(host);
        host.getNavigator().show(biometricPresenter);
    }

    @Override
    public String getBiometricTitle() {
        return host.getNetworkClient().getContent("digitalCard", "eligibility", "biometricFallback").getText();
    }

    @Override
    public boolean isResponseHandled(WalletApiResult response) {
        // "account" shows the error path, "home" stores the returned card and shows it, and any
        // other action is left to the base flow by returning false.
        switch (response.getAction()) {
            case "account":
                showResponseError(response);
                return true;
            case "home":
                DigitalCard digitalCard = digitalCardFlow.updateCardFromResponse(response);
                showCardDetails(digitalCard);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean shouldHandleError(WalletApiResult response) {
        // A 300 with action "account" is kept out of the base error handling; every other case
        // goes to the base class.
        if (response.getStatusCode() == 300 && response.getAction().equals("account")) {
            return false;
        }

        return super.shouldHandleError(response);
    }

    @Override
    public void onCancelled() {
        onSubmitFailed();
    }

    @Override
    public void onResponseReceived(WalletApiResult response) {
        // Only a "home" action carries a card to show; any other action is ignored here.
        if (!response.getAction().equals("home")) return;

        DigitalCard digitalCard = digitalCardFlow.updateCardFromResponse(response);
        showCardDetails(digitalCard);
    }

    @Override
    public WalletApiResult requestOtpCodeFallback(String ssn, String zip) {
        // The fallback path asks for a card refresh with SSN and ZIP.
        return digitalCardFlow.requestCardRefresh(ssn, zip);
    }

    @Override
    public void showDeliveryMethods(OtpPhoneAndDeliveryMethods methods) {
        OtpPresenter otpPresenter = new OtpPresenter(this, this.host, methods, OtpRequests.OtpRequestType.DIGITAL_CARD);
        otpPresenter.setActive(true);
        host.getNavigator().show(otpPresenter);
    }

    public void showCardDetails(DigitalCard digitalCard) {
        DigitalCardPresenter2 digiCardPresenter = new DigitalCardPresenter2(host, digitalCard);
        host.getNavigator().show(digiCardPresenter);
    }

    @Override
    public String getBiometricSubtitle() {
        return host.getNetworkClient().getContent("digitalCard", "eligibility", "biometricTitle").getText();
    }

    @Override
    public WalletApiResult requestOtpCode(String cvv, String dob) {
        // The main path requests the card with CVV and date of birth.
        return digitalCardFlow.requestDigitalCard(cvv, dob);
    }

    @Override
    public void onEvent2(EventType2 eventType2) {
        if (eventType2 == EventType2.LOG_OUT) {
            onCancelled();
        } else if (eventType2 == EventType2.DIGITAL_CARD_READY_TO_LOAD) {
            // Submits only if the card was missing at construction and no submit has happened
            // since.
            if (cvvFirst) {
                submit();
            }
        }
    }
}
