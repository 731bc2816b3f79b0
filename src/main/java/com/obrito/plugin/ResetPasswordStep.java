/*
 * Runs the password reset verification step. onComplete sends the entered code on a background
 * executor and passes the response back on the UI thread to the inherited handler. Successful
 * results go to the reset flow together with the step name, and every dismiss path reports reset
 * success to the flow.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.UiThreadUtil;

import java.util.List;

public class ResetPasswordStep extends BaseStepPresenter implements ToolbarListener {
	public final PasswordResetFlow resetFlow;

	public ResetPasswordStep(PlugInCore core, PasswordResetFlow lookup) {
		super(core);
		this.resetFlow = lookup;
	}

	@Override
	public String getStepType() {
		return "resetPassword";
	}

	@Override
	public List getStepList() {
		return resetFlow.getItems();
	}

	@Override
	public String getTrackingName() {
		return "reset password";
	}

	@Override
	public boolean isValidated() {
		return false;
	}

	@Override
	public String getName() {
		return "reset password verify cvv";
	}

	@Override
	public boolean isCancellable() {
		return true;
	}

	@Override
	public boolean canDismiss() {
		return true;
	}

	@Override
	public void handleSuccess(WalletApiResult payload) {
		resetFlow.onServiceResult(payload, getName());
	}

	@Override
	public void onDismiss2() {
		resetFlow.onResetSuccess();
	}

	@Override
	public void onVerificationDismiss() {
		// Verification dismissal routes through onDismiss2, so both exits behave the same.
		onDismiss2();
	}

	@Override
	public void onComplete() {
		final SyfRequest2 request = PasswordResetRequests.resetVerificationRequest(getInputText());
		BackgroundExecutor.execute( () -> {
			WalletApiResult response = WalletApiResult.fromRequest(request);
			UiThreadUtil.post(() -> handleServiceResponse(response));
		});
	}
}
