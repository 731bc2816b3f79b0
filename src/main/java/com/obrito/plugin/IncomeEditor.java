package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.UserProfile;

import java.lang.ref.WeakReference;

/**
 * The annual net income editor of the profile: saving sends the income the view put in the
 * profile; cancel goes back to the profile.
 */
public class IncomeEditor implements ViewFactory2 {
	public WeakReference<IncomeEditView> viewRef = new WeakReference<>(null);
	public PlugInCore host;
	public UserProfile profile;

	public IncomeEditor(PlugInCore host, UserProfile profile) {
		this.host = host;
		this.profile = profile;
	}

	@Override
	public IncomeEditView createView(Context parent) {
		IncomeEditView view = new IncomeEditView(parent);
		viewRef = new WeakReference<>(view);
		view.setListener(this);
		view.bind(host.getNetworkClient(), profile);
		host.getPluginConfig().newScreenView("annual net income").send();
		return view;
	}

	public void onSave() {
		host.getPluginConfig().newEventWithLabels("view profile", "annual net income", "tap save").send();
		host.postBackground(() -> {
			WalletApiResult data = WalletApiResult.fromRequest(EditProfileRequests.editProfileRequest(profile, false));
			host.runOnUiThread(() -> {
				IncomeEditView view = viewRef.get();
				if ("200".equals(data.getCode())) {
					host.getNavigator().show(new MessageBar.MessageState(2, host.getAppContext().getString(R.string.edit_profile_success_msg),
							"view profile", "annual net income saved successfully"));
					if (view != null) view.disableSaveButton();
				} else {
					host.getNavigator().show(new MessageBar.MessageState(1, data.getMessage(), "view profile", "edit profile failure", null, data.getMessage()));
					if (view != null) view.enableSaveButton();
				}
			});
		});
	}

	public void onCancel() {
		host.getPluginConfig().newEventWithLabels("view profile", "annual net income", "tap cancel").send();
		ProfileController.register(host);
	}

	public void onInputFocused() {
		host.getPluginConfig().newEventWithLabels("view profile", "annual net income", "tap income").send();
	}
}
