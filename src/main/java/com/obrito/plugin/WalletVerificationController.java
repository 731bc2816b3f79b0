/*
 * Specialises the base verification presenter for wallet enrollment. It supplies the wallet
 * requests for the SSN and CVV modes, the content texts for the verification view, and the screens
 * shown afterwards. Success and redirect both push the verified screen. A failure that carries a
 * customer-service phone number shows a lockout dialog whose buttons post events, dial the number
 * on the positive choice, and then return to the wallet screen. Other failures go to the base
 * class.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class WalletVerificationController extends BaseVerificationPresenter2 {

    public WalletVerificationController(PlugInCore sypiContext, FingerprintStore fingerprintStore, boolean cardHasSecurityCode) {
        super(sypiContext, fingerprintStore, cardHasSecurityCode);
    }

    @Override
    public void onSuccessResponse(WalletApiResult response) {
        // Success and redirect are handled the same way, and the response is not read.
        context.getNavigationManager().pushView(new WalletVerifiedPresenter(context));
    }

    @Override
    public void onRedirectResponse(WalletApiResult response) {
        context.getNavigationManager().pushView(new WalletVerifiedPresenter(context));
    }

    @Override
    public void handleFailure(WalletApiResult syfResponse) {
        // The fixed text is used only when the response supplies no message.
        String errorMessage = syfResponse.getMessageOr("Sorry, we were unable to complete your request at this time. Please try again.");
        String customerServicePhone = syfResponse.getCustomerServicePhone();

        // With no phone number the lockout dialog has nothing to call, so handling falls back to
        // the base presenter.
        if (TextUtils.isEmpty(customerServicePhone)) {
            super.handleFailure(syfResponse);
            return;
        }

        // For example, a label "X" in cvv mode gives "X verify cvv", which is passed as the
        // dialog's key.
        String analyticsEvent = String.format("%s verify %s", buildVerifyLabel(), (cvvMode ? "cvv" : "ssn"));
        MessageDialogs.showDialog(new LockoutDialog(analyticsEvent, errorMessage, customerServicePhone));
    }

    @Override
    public String getScreenName() {
        // Screen name and flow name are both "wallet".
        return getFlowName();
    }

    @Override
    public String getFlowName() {
        return "wallet";
    }

    public class LockoutDialog extends MessageDialogs.LockoutDialogFactory {

        public LockoutDialog(String key, String additionalContent, String phoneNumber) {
            super(key, null, additionalContent, "Cancel", "Call", phoneNumber, null);
        }

        @Override
        public Dialog createDialog(Context ctx) {
            // The same key-and-message array goes out with whichever button is pressed.
            final String[] params = {key, message};

            AlertDialog.Builder builder = new AlertDialog.Builder(PlugInCore.createThemedContext(ctx));
            builder.setTitle(title);
            builder.setMessage(message);

            // The positive button posts its event and the analytics event, dials the stored
            // number, then calls onDismissed. The negative button does the same without dialing.
            builder.setPositiveButton(positiveLabel, (dialog, which) -> {
                EventBus.post("lockout_dialog_positive", params);
                EventBus.post(analyticsEvent, null);
                ViewAccessibility.dialPhone(actionTarget);
                onDismissed();
            });

            builder.setNegativeButton(negativeLabel, (dialog, which) -> {
                EventBus.post("lockout_dialog_negative", params);
                EventBus.post(analyticsEvent, null);
                onDismissed();
            });

            Dialog dialog = builder.create();
            // Taps outside the dialog do not close it, so it cannot be dismissed that way without
            // going through a button handler.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    @Override
    public void onDismissed() {
        // Pushes a new wallet screen rather than popping back to an existing one.
        context.getNavigationManager().pushView(new WalletPresenter(context));
    }

    @Override
    public WalletApiResult requestSsn(boolean preEnrolled, String ssn, String zip) {
        // preEnrolled is not used by either request. The SSN request sends ssn and zip, and the
        // CVV request sends cvv and dob.
        return WalletApiResult.fromRequest(WalletRequests.createSsnEligibilityRequest(ssn, zip));
    }

    @Override
    public WalletApiResult requestCvv(boolean preEnrolled, String cvv, String dob) {
        return WalletApiResult.fromRequest(WalletRequests.createCvvEligibilityRequest(cvv, dob));
    }

    @Override
    public VerificationView.VerificationTexts buildDialogOptions() {
        ConfigManager2 contentManager = context.getNetworkClient();
        VerificationView.VerificationTexts texts = new VerificationView.VerificationTexts();
        texts.cancelText = contentManager.getContent("verification", "cancelButton");
        texts.continueText = contentManager.getContent("verification", "continueButton");

        texts.cvvPlaceholder = contentManager.getContent("verification", "cvv", "cvvPlaceholder");
        texts.dobPlaceholder = contentManager.getContent("verification", "cvv", "dobPlaceholder");
        texts.ssnPlaceholder = contentManager.getContent("verification", "ssn", "ssnPlaceholder");
        texts.zipPlaceholder = contentManager.getContent("verification", "ssn", "zipPlaceholder");

        texts.ssnHeader = contentManager.getContent("verification", "headerSSNZIP");
        texts.cvvHeader = contentManager.getContent("verification", "headerCVVDOB");

        texts.cvvDescription = contentManager.getContent("verification", "cvv", "cvvDescription").getText();
        texts.ssnDescription = contentManager.getContent("verification", "ssn", "ssnDescription").getText();
        texts.zipDescription = contentManager.getContent("verification", "ssn", "zipDescription").getText();

        texts.cvvError = contentManager.getContent("verification", "cvv", "cvvError").getText();
        texts.ssnError = contentManager.getContent("verification", "ssn", "ssnError").getText();
        texts.dobError = contentManager.getContent("verification", "cvv", "dobError").getText();
        texts.zipError = contentManager.getContent("verification", "ssn", "zipError").getText();
        return texts;
    }
}
