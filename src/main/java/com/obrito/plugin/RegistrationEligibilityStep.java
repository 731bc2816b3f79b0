/*
 * First step of user registration: it checks that a card is eligible, by card number with either a
 * zip code or a date of birth, on top of BaseVerificationPresenter. The constructor sets the three
 * step headers on the registration controller. The overrides supply the requests, the form view,
 * its labels and rules, and where to go on CVV or SSN errors, on cancel and on retry. Both lockout
 * and the cancel dialog's OK lead back to login.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.otp.OtpRequests;

import java.util.ArrayList;
import java.util.List;

public class RegistrationEligibilityStep extends BaseVerificationPresenter
{
    public final RegistrationController stepController;

    public RegistrationEligibilityStep(PlugInCore app)
    {
        super(app);
        stepController = app.getIntentRouter();

        // The order here is the order of the header steps: eligibility, verification, register.
        List<String> headerStrings = new ArrayList<>();

        ConfigManager2 config = app.getNetworkClient();
        headerStrings.add(config.getContent("userRegistration", "header", "stepEligibility").getValue());
        headerStrings.add(config.getContent("userRegistration", "header", "stepVerification").getValue());
        headerStrings.add(config.getContent("userRegistration", "header", "stepRegister").getValue());
        stepController.setComponents(headerStrings);
    }

    @Override
    public SyfRequest2 createRequest(String cardNumber, String zipCode)
    {
        // Zip code is the primary request; createAltRequest uses the date of birth instead.
        return RegistrationRequests.eligibilityWithZipRequest(cardNumber, zipCode);
    }

    @Override
    public SyfRequest2 createAltRequest(String cardNumber, String dob)
    {
        return RegistrationRequests.eligibilityWithDobRequest(cardNumber, dob);
    }

    @Override
    public EligibilityView newView(Context context)
    {
        return new CardEntryForm(context);
    }


    @Override
    public void dismissLockout()
    {
        stepController.openLoginFlow();
    }

    @Override
    public EligibilityView.EligibilityStyle getViewState()
    {
        // All text comes from userRegistration content: mostly the eligibility section with its us
        // and international subsections, and the header section for the screen title.
        ConfigManager2 config = app.getNetworkClient();
        EligibilityView.EligibilityStyle style = new EligibilityView.EligibilityStyle();
        style.setPlaceholder(config.getContent("userRegistration", "eligibility", "fieldError").getValue());
        style.setErrorText(config.getContent("userRegistration", "eligibility", "fieldDescription").getValue());
        style.setLabel(config.getContent("userRegistration", "eligibility", "international", "fieldError").getValue());
        style.setHelperText(config.getContent("userRegistration", "eligibility", "international", "fieldDescription").getValue());
        style.setValidationMessage(config.getContent("userRegistration", "eligibility", "us", "fieldError").getValue());
        style.setHintMessage(config.getContent("userRegistration", "eligibility", "us", "fieldDescription").getValue());
        style.setPrimaryTextStyle(config.getContent("userRegistration", "eligibility", "title"));
        style.setZipTextStyle(config.getContent("userRegistration", "eligibility", "fieldPlaceholder"));
        style.setZipLabelStyle(config.getContent("userRegistration", "eligibility", "continueButton"));
        style.setDobLabelStyle(config.getContent("userRegistration", "eligibility", "cancelButton"));
        style.setPrimaryHintStyle(config.getContent("userRegistration", "eligibility", "us", "fieldPlaceholder"));
        style.setZipHintStyle(config.getContent("userRegistration", "eligibility", "international", "fieldPlaceholder"));
        style.setDobHintStyle(config.getContent("userRegistration", "eligibility", "international", "subTitle"));
        style.setZipErrorStyle(config.getContent("userRegistration", "eligibility", "international", "regionButton"));
        style.setDobErrorStyle(config.getContent("userRegistration", "eligibility", "us", "subTitle"));
        style.setAccountLinkStyle(config.getContent("userRegistration", "eligibility", "us", "regionButton"));
        style.setHeaderStyle(config.getContent("userRegistration", "header", "screenTitle"));
        style.setContinueButtonStyle(config.getContent("userRegistration", "eligibility", "continueButton"));
        style.setCancelButtonStyle(config.getContent("userRegistration", "eligibility", "cancelButton"));
        // The account link shows only when the registrationRegion feature is on, defaulting to off
        // when the flag is absent.
        style.setShowAccountLink(config.getFeatures().getBoolean("registrationRegion", false));
        // The card number regex and max length come from the business rules, not from content.
        style.setPattern(config.getBusinessRules().getString("validation", "cardNumber", "regex"));
        style.setMaxLength(config.getBusinessRules().getInt("validation", "cardNumber", "maxCharacters"));
        return style;
    }

    @Override
    public OtpRequests.OtpRequestType getOtpConfig()
    {
        // Marks OTP requests from this step as registration ones.
        return OtpRequests.OtpRequestType.REGISTRATION;
    }



    @Override
    public List getPhoneList()
    {
        return stepController.getComponents();
    }

    @Override
    public String getFlowName()
    {
        // This flow name is also the label passed to the generic error dialog in retryRequest.
        return "register";
    }



    /**
     * Both error paths open their own step on the login stack and log a screen view with promo ref
     * 2.
     */
    @Override
    public void onCvvError()
    {
        RegistrationCvvPresenter view = new RegistrationCvvPresenter(app);
        app.getScreenNavigator().showView(NavigationTarget.LOGIN,view);
        app.getPluginConfig().newScreenView("register verify cvv").setPromoRef("2").send();
    }

    @Override
    public void onSsnError()
    {
        UserRegistrationStep view = new UserRegistrationStep(app);
        app.getScreenNavigator().showView(NavigationTarget.LOGIN,view);
        app.getPluginConfig().newScreenView("register verify ssn").setPromoRef("2").send();
    }

    @Override
    public void onCancel(String reason, boolean confirmLeave)
    {
        // With confirmLeave the base class handles the cancel; otherwise the cancel is tracked and
        // a dialog shows the reason.
        if (confirmLeave)
            super.onCancel(reason, true);
        else
        {
            trackCancel();
            showErrorDialog(reason);
        }
    }

    @Override
    public void retryRequest(WalletApiResult result)
    {
        // Only a failed registration_create is retried, by restarting profile creation; any other
        // action shows the generic error. getAction must not be null, since equals is called on
        // it.
        if (result.getAction().equals("registration_create"))
        {
            stepController.startCreateProfile();
        }
        else
        {
            MessageDialogs.showGenericErrorWithAnalytics(app.getPluginConfig(), getFlowName());

        }

    }

    private void showErrorDialog(String errorMsg)
    {
        // The dialog is cancelable. OK leads to the login flow through dismissLockout, while
        // Cancel only closes the dialog.
        MessageDialogs.showDialog((context) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.sypi_ok, (dialog, which) -> dismissLockout())
                    .setNegativeButton(R.string.sypi_cancel, (dialog, which) -> dialog.dismiss());
            return builder.create();
        });
    }

}
