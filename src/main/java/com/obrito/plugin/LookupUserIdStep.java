/*
 * Runs the user ID lookup step. onComplete sends the entered verification code on a background
 * executor and hands the response to the inherited handleServiceResponse on the UI thread. In
 * handleSuccess, a non-empty "user_id" goes to the lookup controller; otherwise a generic error is
 * shown. All three dismiss callbacks continue the login.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;

import java.util.List;

public class LookupUserIdStep extends BaseStepPresenter implements ToolbarListener {
	public final UserIdLookupController lookup;

	public LookupUserIdStep(PlugInCore plugin, UserIdLookupController controller) {
		super(plugin);
		lookup = controller;
	}

	@Override
	public void handleSuccess(WalletApiResult data) {
		// A missing field yields an empty string, so absent and blank IDs both take the error
		// branch.
		String userId = JsonTool.getStringOrEmpty(data.getRawJson(), "user_id");
		if (TextUtils.isEmpty(userId)) {
			MessageDialogs.showGenericErrorWithAnalytics(plugin.getPluginConfig(), getName());
		} else {
			lookup.onUserIdRetrieved(userId);
		}
	}

	@Override
	public void onDismiss2() {
		lookup.continueLogin();
	}

	@Override
	public String getStepType() {
		return "lookupUserId";
	}

	@Override
	public List getStepList() {
		return lookup.getItems();
	}

	@Override
	public String getName() {
		return "lookup userid verify cvv";
	}

	@Override
	public String getTrackingName() {
		return "lookup userid";
	}

	@Override
	public boolean isValidated() {
		return false;
	}

	@Override
	public void onVerificationDismiss() {
		// Both dismiss callbacks route through onDismiss2, so every exit continues the login.
		onDismiss2();
	}

	@Override
	public void onComplete() {
		final SyfRequest2 request = LookupUserIdRequests.verifyLookupCode(getInputText());
		BackgroundExecutor.execute( () -> {
			WalletApiResult response = WalletApiResult.fromRequest(request);
			UiThreadUtil.post(() -> handleServiceResponse(response));
		});
	}

	@Override
	public boolean isCancellable() {
		return true;
	}

	@Override
	public void onDismiss3() {
		onDismiss2();
	}

	@Override
	public boolean canDismiss() {
		return true;
	}
}
