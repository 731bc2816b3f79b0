/*
 * Drives the address-editing screen. createView builds a fresh EditAddressView, detaches any
 * previous one, sets the toolbar title from content, binds the held profile and logs a screen
 * view. saveProfile disables Save and sends the profile edit on a background thread. It then
 * returns to the UI thread to show a success or error message bar. The view is held only through a
 * weak reference, so each callback reads it again and copes with it being gone.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.model.UserProfile;

import java.lang.ref.WeakReference;

public class AddressEditPresenter implements ViewFactory2, Dismissible {
	public WeakReference<EditAddressView> viewRef = new WeakReference<>(null);
	public PlugInCore host;
	public UserProfile profile;

	public AddressEditPresenter(PlugInCore host, UserProfile profile) {
		this.host = host;
		this.profile = profile;
	}

	@Override
	public boolean isCollapsible() {
		return false;
	}

	@Override
	public EditAddressView createView(Context parent) {
		// Unhooking the earlier view stops it from calling back into this presenter once a
		// replacement exists.
		EditAddressView old = viewRef.get();
		if (old != null) {
			old.setListener(null);
		}

		EditAddressView view = new EditAddressView(parent);
		viewRef = new WeakReference<>(view);

		ConfigManager2 cm = host.getNetworkClient();
		Toolbar toolbar = host.getNavigator().getController().getToolbar();
		cm.getContent("profile", "address", "screenTitle")
				.bindToolbar(toolbar);

		view.setListener(this);
		view.bindProfile(cm, profile);
		host.getPluginConfig().newScreenView("address").send();
		return view;
	}

	@Override
	public void dismiss() {
		host.getPluginConfig().newEventWithLabels("view profile", "address", "tap back").send();
	}

	public void trackAction(String label) {
		host.getPluginConfig().newEventWithLabels("view profile", "address", label).send();
	}

	/**
	 * Save stays disabled while the request runs, so another tap cannot send the edit twice; only
	 * the failure path enables it again.
	 */
	public void saveProfile(boolean forceSaveProfile) {
		ViewAccessibility.hideKeyboard();
		EditAddressView view = viewRef.get();
		view.disableSave();
		host.getPluginConfig().newEventWithLabels("view profile", "address", "tap save").send();

		host.postBackground( () -> {
			WalletApiResult data = WalletApiResult.fromRequest(EditProfileRequests.editProfileRequest(profile, false));
			host.runOnUiThread(() -> {
				// The view is read again here because the screen may have been released while the
				// request was in flight.
				EditAddressView editView = viewRef.get();
				String rawCode = data.getCode();
				String message = data.getMessage();
				if ("200".equals(rawCode)) {
					// Only a successful save with forceSaveProfile set clears the secondary
					// fingerprint entry.
					if (forceSaveProfile) new FingerprintStore().clearSecondary(); //clear the FingerprintStore
					if (editView != null) {
						showSaveSuccess(editView);
					}
				} else {
					// Any code other than "200", including a missing one (a failed request), shows
					// the server message (or the default one) and enables Save again for a retry.
					MessageBar.MessageState error = new MessageBar.MessageState(1, message, "view profile", "edit profile failure", null, message);
					host.getNavigator().show(error);
					if (editView != null) {
						editView.enableSave();
					}
				}
			});
		});
	}

	/**
	 * After success, Save is disabled and focus is cleared, so the form reads as saved until the
	 * user edits it again.
	 */
	public final void showSaveSuccess(EditAddressView editView) {
		String msg = host.getAppContext().getString(R.string.edit_profile_success_msg);
		MessageBar.MessageState state = new MessageBar.MessageState(2, msg, "view profile", "address saved successfully");
		host.getNavigator().show(state);

		editView.disableSave();
		editView.clearAllFocus();
	}

	/**
	 * Cancelling logs the tap and then registers the profile controller with the host.
	 */
	public void onCancel() {
		host.getPluginConfig().newEventWithLabels("view profile", "address", "tap cancel").send();
		ProfileController.register(host);
	}
}
