/*
 * Verification presenter for password reset, where the user gives a username plus a zip code or
 * date of birth. Requests are built from PasswordResetRequests. The constructor loads three
 * "resetPassword" step labels into the controller from app.getErrorHandler(). That controller also
 * receives lockout dismissal, CVV and SSN errors, the username, and every service result.
 * getViewState fills the form from "resetPassword" content and the username validation rules.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.InputType;

import com.obrito.plugin.otp.OtpRequests;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordFlow extends BaseVerificationPresenter {
	
	public final PasswordResetFlow resetController;

	public ResetPasswordFlow(PlugInCore app) {
		super(app);
		
		// This one controller carries the flow's state and navigation.
		resetController = app.getErrorHandler();
				
		List<CharSequence> stepList = new ArrayList<>();
		ConfigManager2 content = app.getNetworkClient();
		stepList.add(content.getContent("resetPassword", "header", "stepEligibility").getText());
		stepList.add(content.getContent("resetPassword", "header", "stepVerification").getText());
		// Labels are added in step order: eligibility, verification, then password.
		stepList.add(content.getContent("resetPassword", "header", "stepPassword").getText());
		
		resetController.setItems(stepList);
	}


	@Override
	public EligibilityView createView(Context ctx) {
		EligibilityView view = super.createView(ctx);
		// Turns off keyboard suggestions for the username field after the base view is built.
		view.setPrimaryDataInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		return view;
	}


	@Override
	public void dismissLockout() {
		// Leaving the lockout screen goes to the controller's reset-success handling.
		resetController.onResetSuccess();
	}

	
	@Override
	public EligibilityView.EligibilityStyle getViewState() {
		// Same key layout as the user-id lookup form, but read under "resetPassword".
		ConfigManager2 content = app.getNetworkClient();
		
		EligibilityView.EligibilityStyle viewState = new EligibilityView.EligibilityStyle();
		viewState.setPlaceholder(content.getContent("resetPassword", "eligibility", "fieldError").getText());
		viewState.setErrorText(content.getContent("resetPassword", "eligibility", "fieldDescription").getText());
		viewState.setLabel(content.getContent("resetPassword", "eligibility", "international", "fieldError").getText());
		viewState.setHelperText(content.getContent("resetPassword", "eligibility", "international", "fieldDescription").getText());
		viewState.setValidationMessage(content.getContent("resetPassword", "eligibility", "us", "fieldError").getText());
		viewState.setHintMessage(content.getContent("resetPassword", "eligibility", "us", "fieldDescription").getText());
		viewState.setPrimaryTextStyle(content.getContent("resetPassword", "eligibility", "title"));
		viewState.setZipTextStyle(content.getContent("resetPassword", "eligibility", "fieldPlaceholder"));
		viewState.setZipLabelStyle(content.getContent("resetPassword", "eligibility", "continueButton"));
		viewState.setDobLabelStyle(content.getContent("resetPassword", "eligibility", "cancelButton"));
		viewState.setPrimaryHintStyle(content.getContent("resetPassword", "eligibility", "us", "fieldPlaceholder"));
		viewState.setZipHintStyle(content.getContent("resetPassword", "eligibility", "international", "fieldPlaceholder"));
		viewState.setDobHintStyle(content.getContent("resetPassword", "eligibility", "international", "subTitle"));
		viewState.setZipErrorStyle(content.getContent("resetPassword", "eligibility", "international", "regionButton"));
		viewState.setDobErrorStyle(content.getContent("resetPassword", "eligibility", "us", "subTitle"));
		viewState.setAccountLinkStyle(content.getContent("resetPassword", "eligibility", "us", "regionButton"));
		viewState.setHeaderStyle(content.getContent("resetPassword", "header", "screenTitle"));
		viewState.setContinueButtonStyle(content.getContent("resetPassword", "eligibility", "continueButton"));
		viewState.setCancelButtonStyle(content.getContent("resetPassword", "eligibility", "cancelButton"));
		// The account link is shown only when the "resetPasswordRegion" feature is true; it
		// defaults to false.
		viewState.setShowAccountLink(content.getFeatures().getBoolean("resetPasswordRegion", false));
		    	//-- Set the characters allowed and character range bounds
		viewState.setPattern(content.getBusinessRules().getString("validation", "username", "regex"));
		// The pattern and length limit come from the "username" rules, not the card-number ones.
		viewState.setMaxLength(content.getBusinessRules().getInt("validation", "username", "maxCharacters"));
		return viewState;
	}


	@Override
	public OtpRequests.OtpRequestType getOtpConfig() {
		// OTP requests from this flow use the PASSWORD_RESET type.
		return OtpRequests.OtpRequestType.PASSWORD_RESET;
	}


	@Override
	public List getPhoneList() {
		// Reads items back from the same controller that received the step labels.
		return resetController.getItems();
	}
	
	
	@Override
	public String getFlowName() {
		// This name is passed with each service result to the controller.
		return "reset password";
	}
	
	
	@Override
	public void onCvvError() {
		resetController.showCvvVerification();
	}


	@Override
	public void onSsnError() {
		resetController.showSsnVerification();
	}

	@Override
	public SyfRequest2 createRequest(String username, String zip) {
		// The username is recorded on the controller before the zip request is built; the
		// date-of-birth path does not do this.
		resetController.setMessage2(username);
		return PasswordResetRequests.resetEligibilityWithZip(username, zip);
	}


	@Override
	public void retryRequest(WalletApiResult response) {
		// The whole response and the flow name go to the controller for handling.
		resetController.onServiceResult(response, getFlowName());
	}


	@Override
	public SyfRequest2 createAltRequest(String username, String dob) {
		// Alternate request, keyed by date of birth instead of zip code.
		return PasswordResetRequests.resetEligibilityWithDob(username, dob);
	}
	
}
