/*
 * Verification presenter for looking up a user id, where the user gives an account number plus a
 * zip code or date of birth. The matching request is built from LookupUserIdRequests. The
 * constructor loads three step labels from "lookupUserId" content into the controller taken from
 * app.getImageLoader(). That same controller receives the follow-up steps: login after a lockout,
 * CVV or SSN verification, and delivery of a found user id. getViewState turns eligibility
 * content, the "lookupUserIdRegion" feature flag and the card-number validation rules into the
 * form's style.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.otp.OtpRequests;

import java.util.ArrayList;
import java.util.List;

public class LookupUserIdFlow extends BaseVerificationPresenter {
	
	public final UserIdLookupController lookupController;
	
	public LookupUserIdFlow(PlugInCore app) {
		super(app);
		
		// Every follow-up action in this flow goes through this one controller, so it is the
		// flow's shared state.
		lookupController = app.getImageLoader();
		ConfigManager2 content = app.getNetworkClient();
		
		// Labels are added in step order: eligibility, verification, then login.
		List<CharSequence> stepList = new ArrayList<>();
		stepList.add(content.getContent("lookupUserId", "header", "stepEligibility").getText());
		stepList.add(content.getContent("lookupUserId", "header", "stepVerification").getText());
		stepList.add(content.getContent("lookupUserId", "header", "stepLogin").getText());
		
		// getPhoneList later reads items back from this same controller.
		lookupController.setItems(stepList);
	}
	
	
	@Override
	public SyfRequest2 createRequest(String acctNum, String zipCode) {
		return LookupUserIdRequests.lookupByAccountAndZip(acctNum, zipCode);
	}
	
	
	@Override
	public SyfRequest2 createAltRequest(String primary, String dob) {
		return LookupUserIdRequests.lookupByAccountAndDob(primary, dob);
	}
	
	
	@Override
	public EligibilityView newView(Context ctx) {
		return new CardEntryForm(ctx);
	}
	
	
	@Override
	public boolean hasUserId(WalletApiResult response) {
		String userId = JsonTool.getStringOrEmpty(response.getRawJson(), "user_id");
		return !TextUtils.isEmpty(userId);
	}
	
	
	@Override
	public void dismissLockout() {
		// Leaving the lockout screen sends the user to login.
		lookupController.startLogin();
	}
	
	
	@Override
	public EligibilityView.EligibilityStyle getViewState() {
		ConfigManager2 content = app.getNetworkClient();
		
		EligibilityView.EligibilityStyle viewState = new EligibilityView.EligibilityStyle();
		viewState.setPlaceholder(content.getContent("lookupUserId", "eligibility", "fieldError").getText());
		viewState.setErrorText(content.getContent("lookupUserId", "eligibility", "fieldDescription").getText());
		viewState.setLabel(content.getContent("lookupUserId", "eligibility", "international", "fieldError").getText());
		viewState.setHelperText(content.getContent("lookupUserId", "eligibility", "international", "fieldDescription").getText());
		viewState.setValidationMessage(content.getContent("lookupUserId", "eligibility", "us", "fieldError").getText());
		viewState.setHintMessage(content.getContent("lookupUserId", "eligibility", "us", "fieldDescription").getText());
		viewState.setPrimaryTextStyle(content.getContent("lookupUserId", "eligibility", "title"));
		viewState.setZipTextStyle(content.getContent("lookupUserId", "eligibility", "fieldPlaceholder"));
		viewState.setZipLabelStyle(content.getContent("lookupUserId", "eligibility", "continueButton"));
		viewState.setDobLabelStyle(content.getContent("lookupUserId", "eligibility", "cancelButton"));
		viewState.setPrimaryHintStyle(content.getContent("lookupUserId", "eligibility", "us", "fieldPlaceholder"));
		viewState.setZipHintStyle(content.getContent("lookupUserId", "eligibility", "international", "fieldPlaceholder"));
		viewState.setDobHintStyle(content.getContent("lookupUserId", "eligibility", "international", "subTitle"));
		viewState.setZipErrorStyle(content.getContent("lookupUserId", "eligibility", "international", "regionButton"));
		viewState.setDobErrorStyle(content.getContent("lookupUserId", "eligibility", "us", "subTitle"));
		viewState.setAccountLinkStyle(content.getContent("lookupUserId", "eligibility", "us", "regionButton"));
		viewState.setHeaderStyle(content.getContent("lookupUserId", "header", "screenTitle"));
		viewState.setContinueButtonStyle(content.getContent("lookupUserId", "eligibility", "continueButton"));
		viewState.setCancelButtonStyle(content.getContent("lookupUserId", "eligibility", "cancelButton"));
		// The account link is shown only when the "lookupUserIdRegion" feature is true; it
		// defaults to false.
		viewState.setShowAccountLink(content.getFeatures().getBoolean("lookupUserIdRegion", false));
		    //-- Set the characters allowed and character range bounds
		viewState.setPattern(content.getBusinessRules().getString("validation", "cardNumber", "regex"));
		// The input length limit comes from the card-number business rules, alongside the regex
		// set above.
		viewState.setMaxLength(content.getBusinessRules().getInt("validation", "cardNumber", "maxCharacters"));
		return viewState;
	}
	
	
	@Override
	public OtpRequests.OtpRequestType getOtpConfig() {
		// OTP requests from this flow use the LOOKUP_USER type.
		return OtpRequests.OtpRequestType.LOOKUP_USER;
	}
	
	
	@Override
	public List getPhoneList() {
		return lookupController.getItems();
	}
	
	
	@Override
	public String getFlowName() {
		// This name labels the analytics sent with generic error dialogs in this flow.
		return "lookup userid";
	}
	
	
	@Override
	public void onCvvError() {
		lookupController.verifyWithCvv();
	}
	
	
	@Override
	public void onSsnError() {
		lookupController.verifyWithSsn();
	}
	
	
	@Override
	public void retryRequest(WalletApiResult response) {
		// The id is read a second time from the same JSON; when hasUserId is true it is non-empty
		// before it goes to the controller.
		if (hasUserId(response)) {
			String userId = JsonTool.getStringOrEmpty(response.getRawJson(), "user_id");
			lookupController.onUserIdRetrieved(userId);
		} else {
			MessageDialogs.showGenericErrorWithAnalytics(app.getPluginConfig(), getFlowName());
		}
	}
	
	
}
