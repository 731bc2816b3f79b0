/*
 * Plugs wallet-specific requests, labels and navigation into the OtpFlow base. The OTP, fallback
 * and risk-evaluation requests are built by WalletRequests and run through
 * WalletApiResult.fromRequest. Analytics use the "wallets" category, and the OTP request type is
 * WALLETS.
 */
package com.obrito.plugin;

import android.graphics.drawable.Drawable;

import com.obrito.plugin.otp.OtpRequests;

/**
 * Wallet variant of the verification flow. CVV is the primary OTP request and SSN the fallback.
 * Success pushes WalletVerifiedPresenter, while cancel pushes WalletPresenter.
 */
public class WalletVerificationScreen extends OtpFlow
{
    public WalletVerificationScreen(PlugInCore appContext, FingerprintStore eligibilityService)
    {
        super(appContext, eligibilityService);

        // Clears the toolbar's navigation icon as soon as the screen is built.
        clearIcon();
    }

    @Override
    public WalletApiResult requestOtpCode(final String cvv, final String dob)
    {
        // Sends the CVV together with the date of birth as the eligibility check.
        return WalletApiResult.fromRequest(WalletRequests.createCvvEligibilityRequest(cvv, dob));
    }

    @Override
    public WalletApiResult requestOtpCodeFallback(final String ssn, final String zip)
    {
        // The fallback check pairs the SSN with the ZIP code.
        return WalletApiResult.fromRequest(WalletRequests.createSsnEligibilityRequest(ssn, zip));
    }

    /**
     * Every response counts as handled: this always pushes WalletVerifiedPresenter and returns true.
     */
    @Override
    public boolean isResponseHandled(final WalletApiResult response)
    {
        host.getNavigator().push(new WalletVerifiedPresenter(host));
        return true;
    }

    @Override
    public String getEventCategory()
    {
        return "wallets";
    }

    @Override
    public OtpRequests.OtpRequestType getOtpListener()
    {
        return OtpRequests.OtpRequestType.WALLETS;
    }

    @Override
    public WalletApiResult requestResponse()
    {
        return WalletApiResult.fromRequest(WalletRequests.createRiskEvaluationRequest());
    }

    @Override
    public String getBiometricTitle()
    {
        return "Manual Verification";
    }

    @Override
    public String getBiometricSubtitle()
    {
        return "Verify to view wallets";
    }

    @Override
    public void onCancelled()
    {
        host.getNavigator().push(new WalletPresenter(host));
    }

    public boolean isStepUpAuthRequired(final WalletApiResult response)
    {
        // True only when the status is exactly 300 and the action is wallet_provision; a 301 with
        // that action, or a 300 with another action, gives false.
        return response.getStatusCode() == 300 &&
                "wallet_provision".equals(response.getAction());
    }

    @Override
    public void proceedWithoutBiometric(final boolean cvv)
    {
        // Logs a separate screen view for each method, "wallet verify cvv" or "wallet verify ssn",
        // before the controller is pushed.
        if (cvv)
        {
            host.getPluginConfig().newScreenView("wallet verify cvv").send();
        }
        else
        {
            host.getPluginConfig().newScreenView("wallet verify ssn").send();
        }

        // The controller gets the inherited storedCredentials and the same cvv choice, so it
        // verifies by the method that was just logged.
        final WalletVerificationController controller = new WalletVerificationController(host, storedCredentials, cvv);

        host.getNavigator().push(controller);
    }

    public void clearIcon()
    {
        host.getNavigator().getToolbar().setNavigationIcon((Drawable) null);
    }
}
