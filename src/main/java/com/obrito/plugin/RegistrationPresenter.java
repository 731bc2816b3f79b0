/*
 * Runs the profile-creation form. It builds a ProfileFormView, keeps the view only through a weak
 * reference, and listens on the EventBus for results from dialogs it shows. On submit it encrypts
 * the username, password and email, posts the request on a background thread, and handles the
 * reply on the UI thread by going to login or showing an error. When spayCard is set, the form is
 * prefilled and may lock the email, and failures and cancellation lead to an expedited failure
 * screen or to closing the flow rather than to login. Analytics event names depend on whether the
 * router reports an expedited flow.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

public class RegistrationPresenter implements ViewFactory2, EventBus.EventListener,
        CardBinder {

    public final PlugInCore services;
    public final EncryptedIdStore encoder;
    /**
     * Held weakly so the presenter does not keep a dead screen alive; each use calls get() and may
     * find null.
     */
    public WeakReference<ProfileFormView> viewRef;
    public final RegistrationController settings;
    /**
     * When non-null, the presenter runs in card mode, which changes form content, error handling
     * and cancel behavior.
     */
    public ApplicationResult spayCard;

    public RegistrationPresenter(PlugInCore appContext) {
        viewRef = new WeakReference<ProfileFormView>(null);
        services = appContext;
        settings = appContext.getIntentRouter();
        encoder = appContext.getStateStore();
    }

    @Override
    public ProfileFormView createView(Context context) {
        // A recreated view takes over the previous view's form data. The old view's listener is
        // cleared so its events no longer reach this presenter.
        ProfileFormView oldView = viewRef.get();
        ProfileFormView.ProfileFormData formData = null;
        if (oldView != null) {
            formData = oldView.getFormData();
            oldView.setListener((RegistrationPresenter)null);
        }
        ProfileFormView view = new ProfileFormView(context);
        viewRef = new WeakReference<ProfileFormView>(view);
        view.setListener(this);
        view.fillForm(formData);
        // In card mode, bindContent gets null components and the form is then filled from the card
        // instead of from the router's components.
        if (spayCard != null) {
            view.bindContent(services.getNetworkClient(), null);
            populateView(view, spayCard);
        } else {
            view.bindContent(services.getNetworkClient(), settings.getComponents());
        }
        // Registration lets onEvent receive the DIALOG_SUCCESS, DIALOG_CANCEL and
        // reg_create_dismiss events produced by this presenter's dialogs.
        EventBus.register(this);
        return view;
    }

    @Override
    public void bindView(ToolbarController actionBar) {
        String headerText = services.getNetworkClient().getLabel("userRegistration", "header", "screenTitle").getText();
        actionBar.setNavigationIcon((Drawable) null);
        actionBar.setTitle(headerText);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    public void setSpayCard(ApplicationResult spayCard) {
        this.spayCard = spayCard;
    }

    public final boolean hasSpayCard() {
        return spayCard != null;
    }

    public void showCancelDialog() {
        String msgText = services.getNetworkClient().getLabel("userRegistration", "profile", "cancelAlertMessage").getText();
        String headerText = services.getNetworkClient().getLabel("userRegistration", "profile", "cancelAlertTitle").getText();

        String event = settings.isExpedited() ? "cancel expedited registration alert" : "cancel registration alert";
        services.getPluginConfig().trackState(event).send();

        // Needs a live view, because its resources supply the button texts.
        Resources res = viewRef.get().getResources();
        MessageDialogFragment.MessageDialogBuilder builder =
                new MessageDialogFragment.MessageDialogBuilder(
                        msgText, res.getString(R.string.sypi_exit));
        builder.withTitle(headerText);
        builder.withNegativeButton(res.getString(R.string.sypi_continue));
        // The exit button sends DIALOG_SUCCESS and the continue button sends DIALOG_CANCEL;
        // onEvent maps these back to exiting or staying.
        builder.setPositiveEvent(EventBus.Event.DIALOG_SUCCESS.name());
        builder.setNegativeEvent(EventBus.Event.DIALOG_CANCEL.name());

        services.getDataCleaner().showDialog(builder.bindArguments(new MessageDialogFragment()),
                "RegistrationCancelConfirmationDialog");
    }

    @Override
    public void onEvent(Object _source, Object[] _arguments) {
        // This source comes from the contact-us dialog shown for a code 300 reply without a user
        // id. The checks that follow are separate ifs, so each one is tested on every event.
        if (_source != null && _source.equals("reg_create_dismiss")) {
            settings.openLoginFlow();
        }
        if (EventBus.Event.DIALOG_CANCEL.name().equals(_source)) {
            trackCancel("continue");
        }
        if (EventBus.Event.DIALOG_SUCCESS.name().equals(_source)) {
            trackCancel("exit");
            // In card mode, exiting closes the whole flow instead of opening login.
            if (hasSpayCard()) {
                settings.closeFlow();
            } else {
                settings.openLoginFlow();
            }
        }
    }

    public void onConsentClicked() {
        ViewAccessibility.openUrl(services.getAssetUrl("regist_consent_ecom"));
        String event = settings.isExpedited() ? "register expedited" : "register";
        services.getPluginConfig().trackAction(event, "consent to electronic communications", "tap").send();
    }

    public void trackCancel(String action) {
        if (settings.isExpedited()) {
            services.getPluginConfig().trackAction("register expedited", "cancel expedited registration alert", "tap " + action).send();
        } else {
            services.getPluginConfig().trackAction("register", "cancel registration alert", "tap " + action).send();
        }
    }

    public void trackManualSubmit(String source) {
        String event = settings.isExpedited() ? "register expedited" : "register";
        services.getPluginConfig().trackAction(event, "submit registration", "tap " + source).send();
    }

    /**
     * Send create profile request to the service
     */
    public void submitProfile() {
        // Tracking happens before the view check, so it is recorded even when the method then
        // throws.
        trackSubmit();
        ProfileFormView view = viewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }
        ViewAccessibility.hideKeyboardFrom(view);
        ProfileFormView.ProfileFormData formData = view.getFormData();
        ApiRequest request;
        try {
            // If any encryption throws, a generic error is shown and no progress indicator is
            // started.
            request = RegistrationRequests.createAccountRequest(
                    encoder.encrypt(formData.getUsername()),
                    encoder.encrypt(formData.getPassword()),
                    encoder.encrypt(formData.getEmail()));
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
            MessageDialogs.showGenericErrorWithAnalytics(services.getPluginConfig(), "create profile");
            return;
        }
        // The progress started here is hidden in handleResponse once the reply arrives.
        services.getNavigator().showProgress();
        createProfile(request);
    }

    public void trackSubmit() {
        if (!settings.isExpedited()) {
            services.getPluginConfig().trackAction("register", "submit registration", "tap").send();
        }
    }

    /**
     * Background method to post the given request
     * and forward the results to the user interface thread
     */
    public final void createProfile(final ApiRequest _request) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // WalletApiResult.fromRequest runs on the background executor, and only the
                // finished result is posted to the UI thread, where views may be touched.
                final WalletApiResult response = WalletApiResult.fromRequest(_request);
                UiThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(response);
                    }
                });
            }
        });
    }

    /** Process result of network request. */
    public final void handleResponse(WalletApiResult _response) {
        ProfileFormView view = viewRef.get();
        // If the view has been collected, the reply is dropped.
        if (view == null) {
            return;
        }
        services.getNavigator().hideProgress();
        // In card mode, any failed reply goes to the failure screen and skips the code switch.
        if (_response.isFailed() && hasSpayCard()) {
            services.getNavigator().show(new ExpeditedRegistrationFailure(services));
        } else {
            try {
                // For example, a code "300" reply whose data holds user_id "abc" leads to
                // submitLogin("abc"). Any code other than "300" or "400" shows the generic error.
                switch (_response.getCode()) {
                    case "300": {
                        // profile already exists
                        String userId = JsonTool.getStringOrEmpty(_response.getData(), "user_id");
                        if (!TextUtils.isEmpty(userId)) {
                            submitLogin(userId);
                            return;
                        }
                        String backendMessage = _response.getErrorTitle();
                        // If there is neither a user id nor an error title, nothing is shown.
                        if (!TextUtils.isEmpty(backendMessage)) {
                            MessageDialogs.showContactUsDialog(services.getPluginConfig(), "create profile", backendMessage, _response.getErrorMessage(), "reg_create_dismiss");
                        }
                        break;
                    }
                    case "400": {
                        String message = _response.getErrorMessage();
                        if (spayCard != null) {
                            services.getPluginConfig().trackState("create profile error alert")
                                    .withSection("expedited registration").withErrorMessage(message).send();
                            MessageDialogs.showDialog(message);
                            break;
                        }

                        MessageDialogs.showMessageWithAnalytics(services.getPluginConfig(), "create profile", message);
                        break;
                    }
                    default:
                        MessageDialogs.showGenericErrorWithAnalytics(services.getPluginConfig(), "create profile");
                        break;
                }
            } catch (Exception e) {
                SypiLog.logStackTrace(e);
                MessageDialogs.showGenericErrorWithAnalytics(services.getPluginConfig(), "create profile");
            }
        }
    }

    /**
     * Opens the login screen for the existing user id, passing along whether card mode is active,
     * and then records a successful registration.
     */
    public final void submitLogin(String userId) {
        RegistrationScreen fragment = new RegistrationScreen(
                services, userId, hasSpayCard());
        services.getNavigator().navigateTo(NavigationTarget.LOGIN, fragment);
        trackSuccess();
    }

    public void trackSuccess() {
        String event = settings.isExpedited() ?
                "successful registration with expedited registration" : "successful registration";
        services.getPluginConfig().trackState(event).send();
    }

    public void populateView(ProfileFormView _view, ApplicationResult _spayCard) {
        _view.setPreFill(services.getPreFillManager().getPreFillData());
        String productName = services.getNetworkClient().getProductName(_spayCard.getProductType());
        _view.showProductName(productName);
        // The email is locked only when the card has a non-empty application number, and the
        // dark-mode flag is passed along with it.
        if (!TextUtils.isEmpty(_spayCard.getApplicationNumber())) {
            boolean isDarkMode = services.getNetworkClient().isDarkMode();
            _view.setEmailLocked(_spayCard.getApplicationNumber(), isDarkMode);
        }
    }

}
