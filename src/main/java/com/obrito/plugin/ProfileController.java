/*
 * Shows the user's profile screen and sends each edit to the right editor. createView builds a
 * ProfileView, and loadProfile fetches the profile on a background thread, stores it and binds it
 * on the UI thread. When the user taps edit, the section is recorded. If the "edit_profile" menu
 * item is present, the editor opens directly; otherwise a ManualVerificationStep runs, and the OTP
 * callbacks lead back to openEditSection. register returns the stack to the account screen and
 * pushes this controller.
 */
package com.obrito.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.UserProfile;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpPresenter;
import com.obrito.plugin.otp.OtpVerifyPresenter;
import com.obrito.plugin.otp.OtpRequests;

import java.lang.ref.WeakReference;

public class ProfileController implements ViewFactory2, CardBinder, OtpRequests.OtpCallback, ViewFactory2.ScreenListener {

    public PlugInCore app;

    /**
     * Weak, so the controller does not keep a detached view alive.
     */
    public WeakReference<ProfileView> viewRef = new WeakReference<>(null);

    /**
     * Set to true when the profile request fails and false after a successful load; createView
     * reuses the existing view only while this is true.
     */
    public boolean loading = false;
    public final ConfigManager2 strings;
    /**
     * Set by onEditTapped and read by openEditSection after verification.
     */
    public String editedSection;
    public UserProfile profile;
    public StringCollector featureFlags;

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public ProfileView createView(Context context)
    {
        ProfileView value = viewRef.get();

        if (null != value && loading)
        {
            return value;
        }


        ProfileView v = new ProfileView(context);
        viewRef = new WeakReference<>(v);
        v.setPresenter(this);

        loadProfile(v);

        app.getPluginConfig().newScreenView("view profile").newEvent();

        return v;
    }

    @Override
    public String getScreenName() {
        return ProfileController.class.getSimpleName();
    }

    /** The tag the profile's editors pop back to: the class name, as a screen's. */
    @Override
    public String getTag() {
        return ViewFactory2.ScreenListener.super.getTag();
    }

    public String getSubtitle() {
        return "";
    }

    public ProfileController(PlugInCore app)
    {
        this.app = app;
        this.strings = app.getNetworkClient();
        this.featureFlags = app.getMenuState();
    }

    /**
     * A section with no case here opens nothing; editedSection must be set first.
     */
    public final void openEditSection()
    {
        switch (editedSection)
        {
            case "annual net income":
                app.getScreens().showContent(new IncomeEditor(app, profile));
                break;
            case "address":
                app.getScreens().showContent(new AddressEditPresenter(app, profile));
                break;
            case "contact information":
                app.getScreens().showContent(new ContactInfoPresenter(app, profile));
                break;
        }
    }

    @Override
    public void bindView(ToolbarController controller)
    {
        controller.setTitle(strings.getContent("profile", "home", "screenTitle").getText());
    }

    public final void loadProfile(ProfileView view)
    {
        // Runs off the UI thread, and the progress indicator is stopped on both outcomes.
        app.postBackground(()-> {
            app.getScreens().onHide();


            WalletApiResult result = WalletApiResult.fromRequest(EditProfileRequests.profileRequest());


            // Any status of 400 or above shows an error dialog and leaves profile unchanged.
            if (result.getStatusCode() >= 400)
            {
                app.getScreens().onStop();
                MessageDialogs.showError(result);
                loading = true;
                return;
            }

            JsonObject json = result.getRawJson();
            profile = new UserProfile(json);
            app.getScreens().onStop();
            loading = false;

            // Binding is posted to the UI thread, since Android views must not be touched from
            // this background thread.
            UiThreadUtil.post(()-> view.bindProfile(strings, profile));
        });
    }



    public ManualVerificationStep createEditor(String field)
    {
        return new ManualVerificationStep(app, new FingerprintStore(), field, profile, this);
    }

    @Override
    public void showOtpEntry(OtpPhoneAndDeliveryMethods phoneAndDeliveryMethods, boolean resendHidden)
    {
        OtpVerifyPresenter presenter = createOtpScreen(phoneAndDeliveryMethods, resendHidden);
        app.getScreens().showContent(presenter);
    }

    @Override
    public void onCancelled()
    {
        app.getScreens().dismiss();
    }

    @Override
    public void handleResponse(WalletApiResult result)
    {
        // An "account" action sends the user to customer service instead of the editor; any other
        // action counts as verified and opens the section.
        if (result.getAction().equalsIgnoreCase("account"))
        {
            // Contact Us
            MessageDialogs.showContactUsDialog(app.getPluginConfig(), "view profile", result.getCustomerServicePhone(), result.getMessage(), "otp_verify_dismiss");
        } else
        {
            openEditSection();
        }
    }

    public void onEditTapped(String section)
    {
        editedSection = section;
        app.getPluginConfig().newEventWithLabels("view profile", section, "tap edit/view").newEvent();

        // When this menu item is present, the edit opens without OTP verification.
        if (featureFlags.getItems().contains("edit_profile"))
        {
            openEditSection();
        } else
        {
            ManualVerificationStep dialog = createEditor(section);
            dialog.submit();
        }
    }

    @Override
    public void showDeliveryMethods(OtpPhoneAndDeliveryMethods data)
    {
        OtpPresenter requests = new OtpPresenter(this, app, data, OtpRequests.OtpRequestType.VIEW_EDIT_PROFILE);
        app.getScreens().showContent(requests);

    }


    public OtpVerifyPresenter createOtpScreen(OtpPhoneAndDeliveryMethods data, boolean resendHidden)
    {
        return new OtpVerifyPresenter(this, app, data, resendHidden, OtpRequests.OtpRequestType.VIEW_EDIT_PROFILE);
    }

    /**
     * Clears the navigation stack back to the account screen's tag, then adds a new
     * ProfileController on top in one operation.
     */
    public static void register(PlugInCore app)
    {
        ScreenController controller = app.getScreens();
        NavigationTarget model = NavigationTarget.ACCOUNT;

        OperationList structure = new OperationList
                .OperationListBuilder()
                .addPopToTag(model, AccountPresenter.class.getSimpleName())
                .addToViewControl(model, new ProfileController(app))
                .build();

        controller.showPayload(structure);
    }
}
