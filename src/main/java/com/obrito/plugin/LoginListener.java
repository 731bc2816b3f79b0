/*
 * Runs the login screen: it builds the LoginView, sets up the toolbar, and turns the view's taps
 * and event-bus messages into calls on LoginController, the biometric authenticator and the
 * navigator. When a view is created it may show a forced-upgrade or maintenance dialog, then tries
 * to restore a persistent session before it shows the form. A password login encrypts the typed
 * user id and password into fields. The error listener, restoreSavedPassword and the biometric
 * opt-in handling later read these fields. An error response is held in a field until the opt-in
 * choice is made, and only then is it routed. The view is reached through a weak reference, and
 * several handlers return early once it has been collected.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * One instance acts as view factory, event-bus subscriber, toolbar binder and event listener;
 * createView registers it with the event bus and passes it to the plugin's dispatchEvent.
 */
public class LoginListener implements
    ViewFactory2, EventBus.EventListener, ToolbarListener, EventListener {

  @Override
  public void bindView(ToolbarController toolbar) {
    // The title text comes from the "login"/"screenTitle" content item, and the navigation icon is
    // removed so only the menu and close buttons remain.
    plugin.getNetworkClient().getContent("login", "screenTitle")
        .bindToolbar(toolbar.getToolbar());
    toolbar.applyNavigationIcon((Drawable) null);
    toolbar.setMoreDisabled(false);
    toolbar.showMoreButton();
    // While the session state reports a refresh, no close button is shown, so the user cannot
    // leave the login screen during a refresh.
    if (!plugin.getPmSessionState().isRefreshing()) {
      toolbar.showCloseButton();
    }
    toolbar.tagMenuViews();
  }

  @Override
  public boolean isCancelable() {
    return true;
  }

  /**
   * Keeps what the user typed when the LoginView leaves its window and puts it back when the view
   * is attached again. The snapshot is taken only on detach, so it is null until the view has been
   * detached once.
   */
  public class CredentialsAttachListener implements View.OnAttachStateChangeListener {

    public String userIdSnapshot;
    public String passwordSnapshot;

    @Override
    public void onViewAttachedToWindow(View v) {
      if (v instanceof LoginView) {
        final LoginView lv = (LoginView)v;
        final String userName = getUserName();
        // With no user name from getUserName, both snapshot values are restored; for example
        // "jdoe" and "pw" typed before a detach reappear. If a lookup or saved name exists, only
        // the user id field is set and the snapshot password is not restored.
        if (TextUtils.isEmpty(userName)) {
          lv.setUserEditText(userIdSnapshot);
          lv.setPassword(passwordSnapshot);
        } else {
          lv.setUserEditText(userName);
        }
      }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
      if (v instanceof LoginView) {
        LoginView loginView = (LoginView)v;
        userIdSnapshot = loginView.getUserId();
        passwordSnapshot = loginView.getPassword();
      }
    }
  }

  /**
   * These values are posted on the event bus by the opt-in dialog's buttons in showBiometricOptIn,
   * and onEvent switches on them.
   */
  public enum BiometricOption {
    BIO_OPT_SUCCESS,
    BIO_OPT_CANCEL;

    /**
     * Builds a new array on each call, holding both values in declaration order.
     */
    public static BiometricOption [] allOptions() {
      return new BiometricOption[] { BIO_OPT_SUCCESS, BIO_OPT_CANCEL };
    }
  }

  /**
   * Reads the apply message and apply URL once, in the constructor, so a dialog built later from
   * the same instance uses those values even if the configuration changes.
   */
  public static class ApplyDialogFactory
      implements EventBus.DialogProvider
  {
    public String applyMessage;
    public String applyTarget;

    public ApplyDialogFactory(ConfigManager2 strings) {
      applyMessage =
          strings.getContent("login", "applyMessage").getValue();
      applyTarget =
          strings.getConfig().getUrl("apply");
    }

    @Override
    public Dialog createDialog(Context context) {
      return new AlertDialog.Builder(context)
          .setMessage(applyMessage)
          .setNegativeButton(R.string.sypi_cancel, null)
          .setPositiveButton(R.string.sypi_ok, (dialogInterface, which) -> {
            ViewAccessibility.openUrl(applyTarget);
          })
          .create();
    }
  }

  public final PlugInCore plugin;
  public final LoginController authManager;
  public final CredentialsAttachListener attachListener;
  /**
   * Raw weak reference to the current LoginView, replaced on each createView; readers cast its
   * value and must allow for null once the view is collected.
   */
  public WeakReference viewRef = new WeakReference(null);
  /**
   * Last maintenance dialog shown; showMaintenanceDialog checks it to avoid a second copy, and
   * onEvent2 dismisses it after a login update.
   */
  public MaintenanceDialog dialogFragment;

  public final UserSession credentialStore;
  /**
   * Saved user id read by applySavedUsername; encryptCredential reuses the stored encrypted id
   * only while the typed id equals this value, and several paths reset it to "".
   */
  public String savedUserId;
  /**
   * Plain user id from the last password login; clearPendingCredentials writes it back to the
   * credential store.
   */
  public String pendingUsername;
  public ForcedUpgradeManager authChecker;

  public final PmSessionState sessionManager;

  public final EncryptedIdStore cryptoUtil;
  /**
   * Encrypted forms of the last typed credentials. The user id is cleared by a success response or
   * by restoreSavedPassword. The password is kept for the biometric opt-in and then blanked.
   */
  public String encryptedUserId;
  public String encryptedPassword;

  public BiometricAuthenticator biometricHelper;

  /**
   * Menu labels captured in createView; handleLookupClick compares bottom-menu titles against
   * them, ignoring case.
   */
  public String userIdLookupLabel;
  public String resetPasswordLabel;

  /**
   * Error response from the last password login, held so it can be routed after the biometric
   * opt-in choice.
   */
  public WalletApiResult response;

  /**
   * Chains down to the full constructor, supplying a default LoginController and, in the next
   * constructor, a default BiometricAuthenticator.
   */
  public LoginListener(PlugInCore plugin) {
    this(plugin, new LoginController(plugin));
  }

  public LoginListener(PlugInCore plugin, LoginController authManager) {
    this(plugin, new BiometricAuthenticator(plugin), authManager);
  }

  public LoginListener(
      PlugInCore plugin, BiometricAuthenticator biometricHelper,
      LoginController authManager)
  {
    this.plugin = plugin;
    this.sessionManager = plugin.getPmSessionState();
    this.credentialStore = plugin.getSessionManager();
    this.cryptoUtil = plugin.getStateStore();

    // Turns the navigator inactive as soon as the screen object is built, before any view exists.
    plugin.getNavigator().setActive(false);

    this.biometricHelper = biometricHelper;
    // The prompt title quotes the app label, so a label of Wallet gives: Fingerprint/Face
    // Authentication login for "Wallet".
    this.biometricHelper.setPromptTexts(
        String.format("Fingerprint/Face Authentication login for \"%s\"", getAppLabel()),
        "Log in using your fingerprint/face \n authentication credential",
        "Use account password");

    this.authManager = authManager;
    // Re-enables the inputs that onUserLogin disabled, but only if the view is still alive when
    // the controller completes.
    this.authManager.setCompletionListener(() -> {
          LoginView loginView = (LoginView)viewRef.get();
          if (loginView != null) {
            loginView.enableInputs();
          }
        }
    );
    this.attachListener = new CredentialsAttachListener();
  }

  /**
   * Uses the label resource when labelRes is non-zero, otherwise the non-localized label; any
   * exception, including a null non-localized label, falls back to "my app".
   */
  public final String getAppLabel() {
    String label;
    try {
      ApplicationInfo appInfo = PlugInCore.getContext().getApplicationInfo();
      int labelRes = appInfo.labelRes;
      if (labelRes == 0) {
        label = appInfo.nonLocalizedLabel.toString();
      } else {
        label = PlugInCore.getContext().getString(labelRes);
      }
    } catch (Exception ex) {
      label = "my app";
    }
    return label;
  }

  /**
   * Returns the looked-up user id when the lookup flow has a result, otherwise the intent router's
   * saved user name, which may be empty.
   */
  public String getUserName() {
    UserIdLookupController ap = plugin.getUserIdLookup();
    if (ap.hasLookupResult()) {
      // A looked-up user id replaces the saved one.
      credentialStore.clearUserId();
      return ap.getLookedUpUserId();
    } else {
      return plugin.getIntentRouter().getSavedUserName();
    }
  }

  /**
   * Does nothing unless an error response was recorded by the password-login error listener.
   */
  public final void dispatchPendingResponse() {
    if (response != null) {
      authManager.routeResponse(response);
    }
  }

  /**
   * Attempts a persistent session restore. It returns false at once when logged out. Otherwise it
   * shows progress, installs listeners whose analytics are labelled "persistent", and returns
   * restoreSession's result. createView returns early on true, leaving progress up until a
   * listener calls showContent.
   */
  public boolean tryBiometricLogin() {
    if (sessionManager.isLoggedOut()) {
      return false;
    }
    plugin.getNavigator().showProgress();
    authManager.setSignInListener(
        new LoginController.SignInListener() {
          @Override
          public void onSignInSuccess() {
            plugin.getPluginConfig().newEventWithLabels("account", "sign in", "success")
                .setLabel("persistent")
                .newEvent();
          }

          @Override
          public void onSignInFailure() {
            plugin.getPluginConfig().newEventWithLabels("account", "sign in", "failure")
                .setLabel("persistent")
                .newEvent();
          }
        }
    );

    // The response work is posted to the UI thread because it touches the view and navigator;
    // refreshLoginView(true) keeps the biometric prompt from launching on its own after the
    // restore.
    authManager.setResponseListener(
        (appResponse) -> UiThreadUtil.post(() -> {
          sessionManager.onPersistentLogin();
          plugin.getImageLoader().clearAll();
          refreshLoginView(true);
          plugin.getNavigator().showContent();
        })
    );
    // For a MultiAccountSelector the error listener already set is left in place; for other
    // controllers an error only replaces progress with content.
    if (!(authManager instanceof MultiAccountSelector)) {
      authManager.setErrorListener((response) -> {
        plugin.getNavigator().showContent();
      });
    }
    return authManager.restoreSession();
  }

  /**
   * Called after a successful biometric prompt; it tags analytics "biometrics", clears pending
   * credentials on error, and removes any response listener left by an earlier flow before
   * resuming the login.
   */
  public final void startBiometricSignIn() {
    authManager.setSignInListener(
        new LoginController.SignInListener() {
          @Override
          public void onSignInSuccess() {
            plugin.getPluginConfig().newEventWithLabels("account", "sign in", "success")
                .setLabel("biometrics")
                .newEvent();

          }

          @Override
          public void onSignInFailure() {
            plugin.getPluginConfig().newEventWithLabels("account", "sign in", "failure")
                .setLabel("biometrics")
                .newEvent();
          }
        }
    );

    authManager.setErrorListener(response -> {
      clearPendingCredentials();
    });
    authManager.setResponseListener(null);
    authManager.resumeLogin();
  }

  /**
   * With pre-filled data the apply screen opens directly; otherwise a dialog offers to open the
   * configured apply URL.
   */
  public void onApply() {
    if (plugin.getPreFillManager().isPreFilled()) {
      plugin.getNavigator().showModel(NavigationTarget.APPLY);
    } else {
      MessageDialogs.showDialog(new LoginListener.ApplyDialogFactory(plugin.getNetworkClient()));
    }
    plugin.getPluginConfig().newEventWithLabels("login", "apply", "tap")
        .newEvent();
  }

  public void onChangeUsername() {
    clearFields();
    plugin.getPluginConfig().newEventWithLabels("login", "change username", "tap")
        .newEvent();
  }

  public void onRegister() {
    plugin.getIntentRouter().openRegistration();
    plugin.getPluginConfig().newEventWithLabels("login", "register", "tap")
        .newEvent();
  }

  /**
   * The steps run in this order: hide the keyboard, disable inputs, encrypt the id and password,
   * install listeners, submit, then clear the password field. Listeners are set before
   * submitCredentials so they are in place for its response. An exception from any step is logged
   * and the inputs are re-enabled.
   */
  public void onUserLogin() {
    final LoginView loginView = (LoginView)viewRef.get();
    plugin.getPluginConfig().newEventWithLabels("login", "user login", "tap")
        .newEvent();
    try {
      ViewAccessibility.hideCurrentKeyboard();
      loginView.disableInputs();
      encryptedUserId = encryptCredential(loginView.getUserId());
      encryptedPassword = cryptoUtil.encryptValue(loginView.getPassword());

      // On error, the response is held for later routing, the biometric note may be updated, and
      // the typed id is saved. shouldSuppressError returns true exactly when the opt-in dialog has
      // just been shown.
      authManager.setErrorListener(new LoginController.ErrorListener() {
        @Override
        public void onErrorResponse(WalletApiResult response) {
          LoginListener.this.response = response;
          restoreSavedPassword();
          clearPendingCredentials();
        }

        @Override
        public boolean shouldSuppressError() {
          return showBiometricOptIn();
        }
      });
      // Clearing the encrypted id on success means a later restoreSavedPassword call returns
      // without touching the saved note.
      authManager.setResponseListener((appResponse) -> encryptedUserId = null);

      LoginController.SignInListener loginListener =
          LoginController.createDefaultSignInTracker(plugin);
      authManager.setSignInListener(loginListener);

      authManager.submitCredentials(encryptedUserId, encryptedPassword);
      // Only the on-screen password is cleared; its encrypted copy stays in encryptedPassword for
      // the opt-in flow.
      loginView.setPassword("");
    } catch (Exception ex) {
      SypiLog.logStackTrace(ex);
      loginView.enableInputs();
    }
  }

  @Override
  public void onEvent(Object what, Object[] arguments) {
    if (what instanceof BottomMenu.BottomMenuItem) {
      handleLookupClick((BottomMenu.BottomMenuItem)what);
      return;
    }

    if (!(what instanceof BiometricOption)) {
      return;
    }

    switch((BiometricOption)what) {
      case BIO_OPT_SUCCESS:
        // OK stores false for the opt-in flag and cancel stores true; showBiometricOptIn shows its
        // dialog only while the flag is false and the prompt has not been seen, so after a prompt
        // error the offer can appear again on a later login.
        BiometricHelper.setBiometricOptIn(false);
        // If the prompt errors, the pending response is still dispatched and encryptedPassword is
        // kept.
        biometricHelper.authenticate(
            new BiometricPrompt.AuthenticationCallback() {
              @Override
              public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                dispatchPendingResponse();
              }

              @Override
              public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The encrypted password is stored as the saved note and then blanked, and marking
                // the prompt as seen enables the biometrics button in refreshLoginView and note
                // updates in restoreSavedPassword.
                BiometricHelper.setSavedNote(encryptedPassword);
                encryptedPassword = "";
                BiometricHelper.setBiometricPromptSeen(true);
                dispatchPendingResponse();
              }
            }
        );
        break;
      // Reached for BIO_OPT_CANCEL: the password copy is dropped and the held response is routed
      // without any prompt.
      default:
        BiometricHelper.setBiometricOptIn(true);
        encryptedPassword = "";
        dispatchPendingResponse();
        break;
    }
  }

  /**
   * Opens the privacy policy asset as a shareable PDF item over the login target and records a tap
   * event; onTermsClicked does the same for the terms asset.
   */
  public void onPrivacyPolicyClicked() {
    SharePdfItem item = new SharePdfItem(
        plugin, "Privacy Policy",
        plugin.getAssetUrl("privacy_policy"));
    plugin.getNavigator().showModelAndContent(NavigationTarget.LOGIN, item);

    plugin.getPluginConfig().newEventWithLabels("login", "privacy policy", "tap")
        .newEvent();
  }

  public void onTermsClicked() {
    SharePdfItem item = new SharePdfItem(
        plugin, "Terms & Conditions",
        plugin.getAssetUrl("terms_and_conditions"));
    plugin.getNavigator().showModelAndContent(NavigationTarget.LOGIN, item);

    plugin.getPluginConfig().newEventWithLabels("login", "terms & conditions", "tap")
        .newEvent();
  }

  /**
   * Saves the user id typed last as the stored user id, then blanks both in-memory ids; it runs
   * after a password-login error and after a biometric sign-in error.
   */
  public final void clearPendingCredentials() {
    credentialStore.saveUserId(pendingUsername);
    pendingUsername = "";
    savedUserId = "";
  }

  /**
   * On success the sign-in continues through startBiometricSignIn; on error the failure is tracked
   * and onBiometricError may hide the biometrics button.
   */
  public void showBiometricPrompt() {
    biometricHelper.authenticate(
        new BiometricPrompt.AuthenticationCallback() {
          @Override
          public void onAuthenticationError(int errorCode, CharSequence errString) {
            onBiometricError(errorCode);
            plugin.getPluginConfig().newEventWithLabels("account", "sign in", "failure")
                .setLabel("biometrics")
                .newEvent();
          }

          @Override
          public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            startBiometricSignIn();
          }
        }
    );
  }

  /**
   * A new dialog is made only when none exists or the last one is no longer added, so repeated
   * calls do not stack dialogs.
   */
  public void showMaintenanceDialog() {
    if (dialogFragment == null || !dialogFragment.isAdded()) {
      dialogFragment = new MaintenanceDialog();
      plugin.getDataCleaner().show(dialogFragment, "");
    }
  }

  /**
   * Updates the saved note only after the biometric prompt has been seen and only for the user id
   * that was just used.
   */
  public final void restoreSavedPassword() {
    if (TextUtils.isEmpty(encryptedUserId)) {
      return;
    }
    try {
      if (!BiometricHelper.getBiometricPromptSeen()) {
        return;
      }

      // Only keep the password up to date if we have activated biometrics
      // for the user-id we logged in with.
      String storedId = plugin.getStateStore().loadStoredId();
      // Equality holds, for example, when encryptCredential returned the stored id because the
      // typed id matched savedUserId.
      if (!TextUtils.isEmpty(storedId)) {
        if (storedId.compareTo(encryptedUserId) == 0) {
          BiometricHelper.setSavedNote(encryptedPassword);
        }
      }
    } finally {
      // Runs on every path, including the early return above, so the encrypted id is cleared after
      // each call that gets past the empty check.
      encryptedUserId = null;
    }
  }

  /**
   * Returns false without showing anything when biometrics are unavailable, the prompt was already
   * seen, or the opt-in flag is set; otherwise it shows the dialog and returns true. The buttons
   * post a BiometricOption that onEvent handles.
   */
  public final boolean showBiometricOptIn() {
    if (!BiometricHelper.isBiometricAvailable(plugin.getAppContext()) ||
        BiometricHelper.getBiometricPromptSeen() ||
        BiometricHelper.getBiometricOptIn()) {
      return false;
    }
    MessageDialogs.showDialog(context -> {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      View promptView = LayoutInflater.from(context)
          .inflate(R.layout.sypi_layout_biometric_prompt, null, false);

      ImageView fpIcon = (ImageView) promptView.findViewById(R.id.fp_icon);
      plugin.getNetworkClient().getStyles().applyImageTint(fpIcon, "primary");
      builder.setView(promptView);
      builder.setNegativeButton(
          "Not this time",
          (dialog, which) -> EventBus.post(
              LoginListener.BiometricOption.BIO_OPT_CANCEL, null));
      builder.setPositiveButton(
          "OK",
          (dialog, which) -> EventBus.post(
              LoginListener.BiometricOption.BIO_OPT_SUCCESS, null));
      return builder.create();
    });
    return true;
  }

  /**
   * keepInstance true stops the biometric prompt from opening by itself; createView passes false
   * and the persistent-restore response passes true.
   */
  public void refreshLoginView(boolean keepInstance) {
    LoginView loginView = (LoginView)viewRef.get();
    if (loginView == null)
      return;

    applySavedUsername(loginView);
    loginView.setViewVisibility(true);
    applyBanner(loginView);

    if (BiometricHelper.isBiometricAvailable(plugin.getAppContext()) &&
        BiometricHelper.getBiometricPromptSeen()) {
      loginView.setBiometricsVisible(true);
      // The prompt opens automatically only on a fresh view while the session is not logged out.
      if (!keepInstance && !sessionManager.isLoggedOut()) {
        showBiometricPrompt();
      }
    }
  }

  /**
   * The view is created first, and the old view's listener is cleared so a stale view cannot call
   * back. Then come registration, labels and theming, followed by the forced-upgrade, maintenance
   * and persistent-session checks. Each check can end the setup early.
   */
  @Override
  public View createView(Context context) {
    LoginView v = newLoginView(context);
    LoginView prev = (LoginView)viewRef.get();
    if (prev != null) {
      prev.setListener(null);
    }
    plugin.getPluginConfig().newScreenView("login")
        .newEvent();
    plugin.dispatchEvent(this);
    EventBus.register(this);
    viewRef = new WeakReference(v);
    v.setListener(this);
    v.addOnAttachStateChangeListener(attachListener);
    ConfigManager2 strings = plugin.getNetworkClient();
    userIdLookupLabel =
        strings.getContent("login", "userIdLookupButton").getValue();
    resetPasswordLabel =
        strings.getContent("login", "resetPasswordButton").getValue();
    v.applyTheme(strings);
    // The registration option is hidden when the pre-fill manager has no data.
    v.setRegistrationHidden(!plugin.getPreFillManager().hasPreFillData());
    authChecker = new ForcedUpgradeManager(SynchronyPlugInActivity.getReference());
    // The forced-upgrade check runs only while no login is pending; if its dialog is shown the
    // view is returned as is, otherwise pending login is set so later views skip the check.
    if (authChecker.isForcedUpgradeEnabled()
        && !plugin.getPmSessionState().isPendingLogin()) {
      if (authChecker.showDialog()) {
        return v;
      }
      plugin.getPmSessionState().setPendingLogin(true);
    }
    if (strings.getFeatures().getBoolean("maintenanceMode", false)) {
      showMaintenanceDialog();
    }
    // When a persistent restore is under way, the form is not refreshed here; the restore's
    // response listener refreshes it.
    if (tryBiometricLogin()) {
      return v;
    }
    plugin.getNavigator().showContent();
    refreshLoginView(false);
    return v;
  }

  public LoginView newLoginView(Context context) {
    return new LoginView(context);
  }

  /**
   * Needs a banner view and a screen height at least the configured minimum; with a minimum of 700
   * px and a height of 640, no banner is shown.
   */
  public final boolean hasTallScreen(LoginView loginView) {
    return loginView.getTopBanner() != null &&
        ViewAccessibility.getScreenSize().second >=
            (int) loginView.getResources().getDimension(R.dimen.sypi_login_banner_min_screen_height);
  }

  public final void applyBanner(LoginView loginView) {
    if (!hasTallScreen(loginView)) {
      return;
    }
    ImageView ivBanner = loginView.getTopBanner();
    plugin.getLocalizer().showBanner(ivBanner, "login_banner_redesign", null);
  }

  /**
   * BANNERS reapplies the banner, and TOOLBAR_CLOSE_BTN removes the attach listener so typed
   * credentials are no longer snapshotted. A login update while logged in dismisses a shown
   * maintenance dialog.
   */
  @Override
  public void onEvent2(EventListener.EventType2 event) {
    LoginView loginView = (LoginView)viewRef.get();
    if (loginView == null) {
      return;
    }
    if (event == EventListener.EventType2.BANNERS) {
        applyBanner(loginView);
    } else if (event == EventListener.EventType2.TOOLBAR_CLOSE_BTN) {
      loginView.removeOnAttachStateChangeListener(attachListener);
    } else if (event == EventListener.EventType2.LOGIN_UPDATED
        && plugin.getSessionManager().isLoggedIn()) {
      if (dialogFragment != null
          && dialogFragment.isAdded()) {
        dialogFragment.dismiss();
      }
    }
  }

  /**
   * Shows the saved id as a title and switches to forgot-password mode only when a saved id exists
   * and the router has no saved user name.
   */
  public final void applySavedUsername(LoginView loginView) {
    savedUserId = credentialStore.getSavedUserId();
    String savedUserName = plugin.getIntentRouter().getSavedUserName();
    if (!TextUtils.isEmpty(savedUserId) && TextUtils.isEmpty(savedUserName)) {
      loginView.setUserTitle(savedUserId);
      loginView.setForgotPasswordMode(true);
    }
  }

  /**
   * Blanks both in-memory ids and the on-screen fields if the view is alive, then clears the
   * stored credentials.
   */
  public final void clearFields() {
    pendingUsername = "";
    savedUserId = "";
    if (viewRef.get() != null) {
      ((LoginView) viewRef.get()).setPassword("");
      ((LoginView) viewRef.get()).setUserEditText("");
    }
    credentialStore.clearStoredCredentials();
  }

  /**
   * Any other error code leaves the biometrics button as it is.
   */
  public final void onBiometricError(int errCode) {
    // Error codes 7 and 9 mean biometrics are locked out.
    if (errCode != 7 && errCode != 9) {
      return;
    }
    LoginView loginView = (LoginView)viewRef.get();
    if (loginView == null) {
      return;
    }
    loginView.setBiometricsVisible(false);
  }

  /**
   * The argument is the typed user id, as onUserLogin passes it. If it equals savedUserId and an
   * encrypted id is stored, that stored string is reused. For example, saved "jdoe" and typed
   * "jdoe" reuses it. Typing "asmith" instead blanks the saved id, clears the stored one and
   * encrypts "asmith" afresh.
   */
  public final String encryptCredential(String password) throws BadPaddingException, IllegalBlockSizeException {
    String encryptedPassword;
    pendingUsername = password;
    if (!TextUtils.isEmpty(savedUserId)) {
      if (savedUserId.equals(pendingUsername)) {
        String storedEncryptedId = cryptoUtil.loadStoredId();
        if(!TextUtils.isEmpty(storedEncryptedId)) {
          return storedEncryptedId;
        }
      }
      // The entered user id differs from the saved one, or nothing
      // is stored for it.
      savedUserId = "";
      credentialStore.clearUserId();
    }
    encryptedPassword = cryptoUtil.encryptAndStore(pendingUsername);
    return encryptedPassword;
  }

  /**
   * The bottom sheet is shown only after registering on the event bus; onEvent passes any
   * BottomMenuItem it receives to handleLookupClick. Without forgotUser, the forgot-password flow
   * opens directly.
   */
  public void openForgotCredentials(boolean forgotUser) {
    if (forgotUser){
      EventBus.register(this);
      plugin.getDataCleaner().show(
          new ForgotCredentialsDialog(),
          "sypi_bottom_sheet_dialog");
        plugin.getPluginConfig()
            .newEventWithLabels("login", "forgot username or password", "tap")
            .newEvent();
    } else {
        plugin.getErrorHandler().openForgotPassword();
        plugin.getPluginConfig()
            .newEventWithLabels("login", "forgot password", "tap")
            .newEvent();
    }
  }

  /**
   * An empty title, or one that matches neither label, does nothing.
   */
  public final void handleLookupClick(BottomMenu.BottomMenuItem menuItem) {
    if (TextUtils.isEmpty(menuItem.getTitle())) {
      return;
    }
    String title = menuItem.getTitle();
    if (title.equalsIgnoreCase(userIdLookupLabel)) {
      plugin.getUserIdLookup().onLookupRequested();
      plugin.getPluginConfig()
          .newEventWithLabels("forgot user id or password", "lookup user id", "tap")
          .newEvent();
    } else if (title.equalsIgnoreCase(resetPasswordLabel)) {
      plugin.getErrorHandler().openForgotPassword();
      plugin.getPluginConfig()
          .newEventWithLabels("forgot user id or password", "reset password", "tap")
          .newEvent();
    }
  }
}
