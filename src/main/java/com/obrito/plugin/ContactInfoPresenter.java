/*
 * Shows and saves the user's contact information. The view is held only through a weak reference,
 * and createView detaches the listener from any previous view before replacing it. Saving runs the
 * edit request in the background, then on the UI thread shows a success or failure message bar,
 * but only if the view is still alive.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.model.UserProfile;

import java.lang.ref.WeakReference;

public class ContactInfoPresenter implements ViewFactory2, Dismissible {

    public PlugInCore host;
    public WeakReference<ProfileContactView> weakView = new WeakReference<>(null);
    public UserProfile profile;

    public ContactInfoPresenter(PlugInCore host, UserProfile profile) {
        this.host = host;
        this.profile = profile;
    }

    @Override
    public ProfileContactView createView(Context context) {
        // The previous view's listener is cleared so an old view no longer calls back into this
        // presenter.
        ProfileContactView view = weakView.get();
        if (view != null) {
            view.setListener(null);
        }
        // A missing profile is replaced by an empty one so bind and the save request always get an
        // object.
        if (profile == null) {
            profile = new UserProfile();
        }
        view = new ProfileContactView(context);
        weakView = new WeakReference<>(view);

        ConfigManager2 cm = host.getNetworkClient();
        Toolbar toolbar = host.getNavigator().getControl().getToolbar();
        cm.getContent("profile", "contactInfo", "screenTitle").bindToolbar(toolbar);
        view.setListener(this);
        view.bind(cm, profile);
        host.getPluginConfig().newScreenView("contact information").send();
        return view;
    }

    @Override
    public boolean consumesBack() {
        return false;
    }

    @Override
    public void dismiss() {
        host.getPluginConfig().newEventWithLabels("view profile", "contact information", "tap back").send();
    }

    public void onSaveClicked() {
        ProfileContactView r = weakView.get();
        r.disableSave();

        host.getPluginConfig().newEventWithLabels("view profile", "contact information", "tap save").send();

        host.postBackground(() -> {
            SyfRequest2 request = EditProfileRequests.editProfileRequest(profile, true);
            final WalletApiResult result = WalletApiResult.fromRequest(request);

            host.runOnUiThread(() -> {
                String code = result.getCode();
                String msg = result.getMessage();
                ProfileContactView view = weakView.get();
                // The view may have been collected while the request ran; the result is then
                // dropped.
                if (view == null) {
                    return;
                }
                // Only the code "200" counts as success; any other code shows the server message
                // in a type-1 message bar and re-enables save.
                if ("200".equals(code)) {
                    showSaveSuccess(view);
                } else {
                    host.getNavigator().navigate(new MessageBar.MessageState(1, msg, "view profile", "edit profile failure", null, msg));
                    view.enableSave();
                }
            });
        });
    }

    public void onCancelClicked() {
        host.getPluginConfig().newEventWithLabels("view profile", "contact information", "tap cancel").send();
        ProfileController.register(host);
    }

    public void trackScreenAction(String action) {
        host.getPluginConfig().newEventWithLabels("view profile", "contact information", action).send();
    }

    public final void showSaveSuccess(ProfileContactView r) {
        String message = r.getResources().getString(R.string.edit_profile_success_msg);
        // Shows a type-2 message bar, then disables save again and clears focus from the fields.
        host.getNavigator().navigate(new MessageBar.MessageState(2, message, "view profile", "contact information saved successfully"));
        r.disableSave();
        r.clearAllFocus();
    }
}
