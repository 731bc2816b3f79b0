/*
 * Runs sign-in. A credentials or persistent-login request is executed on a background thread,
 * wrapped as a WalletApiResult and sorted by handleResponse on status code and action. A "300"
 * reply with action "delivery" opens the one-time passcode screens, and "account" or
 * "accountSelect" applies the session, starts the timer and routes to account selection or the
 * account section. Null, "400", "500" and any other reply show an error dialog and record a
 * sign-in failure. After sign-in, navigateNext reloads account-related data in the background
 * while the navigator moves on.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.UiThreadUtil;
import com.google.gson.JsonObject;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpPresenter;
import com.obrito.plugin.otp.OtpVerifyPresenter;
import com.obrito.plugin.otp.OtpRequests;
import com.obrito.plugin.utility.SypiLog;

import java.util.List;

public class LoginController {

    public interface ResponseListener {
        void onResponseReceived(WalletApiResult walletApiResult);
    }

    public interface SignInListener {
        void onSignInSuccess();
        void onSignInFailure();
    }

    public interface OtpListener extends OtpRequests.OtpCallback {
        void onOtpResponse(WalletApiResult walletApiResult);
    }

    public interface CompletionListener {
        void onComplete();
    }

    public interface ErrorListener {
        void onErrorResponse(WalletApiResult walletApiResult);
        /**
         * Read right after onErrorResponse. Returning true stops handleLoginResult from routing,
         * although the session has already been applied by then.
         */
        default boolean shouldSuppressError() {
            return false;
        }
    }

    public final PlugInCore session;

    public ResponseListener responseListener;

    public SignInListener signInListener;

    public CompletionListener completionListener;

    public OtpListener otpListener;

    public ErrorListener errorListener;

    /**
     * The OTP listener and a tracker that records "sign in" events are created here, so both exist
     * before any response arrives.
     */
    public LoginController(PlugInCore session) {
        this.session = session;
        this.otpListener = createOtpListener();
        this.signInListener = createDefaultSignInTracker(session);
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public final void handleResponse(WalletApiResult result) {
        // Clearing the pending redirect to an empty string lets a later restoreSession pass its
        // redirect check.
        session.getIntentRouter().setPendingRedirect("");

        if (completionListener != null) {
            // When reached from parseAndHandle, this runs on the executor thread, so the
            // completion callback is posted to the UI thread. It fires for every outcome, before
            // the result is examined.
            UiThreadUtil.post(() -> completionListener.onComplete());
        }
        // A null result means the request threw or its reply could not be wrapped.
        if (result == null) {
            notifyResult(null);
            signInListener.onSignInFailure();
            session.getNavigator().update();
            return;
        }

        String statusCode = result.getCode();
        boolean BAD_STATUS = "400".equalsIgnoreCase(statusCode);
        boolean SERVER_ERROR = "500".equalsIgnoreCase(statusCode);

        // "400" and "500" end the attempt at once, and the dialog shows the reply's own message
        // when it has one.
        if (BAD_STATUS || SERVER_ERROR) {
            notifyResult(result);
            signInListener.onSignInFailure();
            session.getNavigator().update();
            return;
        }

        // Only consumed "300" replies return here. Any other code, such as "200", and a "300" with
        // an unrecognised action fall through to the error path below.
        if (dispatchResponse(result)) {
            return;
        }

        notifyResult(result);
        signInListener.onSignInFailure();
    }

    /**
     * Returns true only when it has consumed the reply, and both consuming branches also increment
     * the login count in PmSessionState.
     */
    public final boolean dispatchResponse(WalletApiResult result) {
        String status = result.getCode();
        if (!"300".equals(status)) {
            return false;
        }

        String action = result.getAction();
        if ("delivery".equalsIgnoreCase(action)) {
            // Example: code "300" with action "DELIVERY" matches here, because the action is
            // compared ignoring case.
            otpListener.onOtpResponse(result);
            session.getPmSessionState().incrementLoginCount();
            return true;
        }
        if ("account".equalsIgnoreCase(action) || "accountSelect".equalsIgnoreCase(action)) {
            // The session is applied and routed before the success event is recorded.
            handleLoginResult(result);
            signInListener.onSignInSuccess();
            session.getPmSessionState().incrementLoginCount();
            return true;
        }

        return false;
    }

    public void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    public void setSignInListener(SignInListener listener) {
        // Ignoring null keeps signInListener non-null, and handleResponse and dispatchResponse
        // call it without a check.
        if (listener != null) {
            this.signInListener = listener;
        }
    }

    public void submitCredentials(String username, final String password) {
        SyfRequest2 loginRequest = LoginRequests.buildLoginRequest(username, password, PmSessionState.loadPmData());
        // Loading is shown before the work is queued, and parseAndHandle ends it or refreshes the
        // screen when the reply has been handled.
        this.session.getNavigator().showLoading();
        BackgroundExecutor.execute(() -> parseAndHandle(loginRequest));
    }

    /**
     * Each error path goes through here. The dialog is shown first, and then the optional response
     * listener gets the same result, which may be null.
     */
    public final void notifyResult(WalletApiResult result) {
        showError(session, result);
        if (responseListener != null) {
            responseListener.onResponseReceived(result);
        }
    }

    /**
     * The session is applied before the error listener is told, so even a suppressed result leaves
     * the session signed in with its timer running.
     */
    public void handleLoginResult(WalletApiResult result) {
        clearSession(session, result);
        if (errorListener != null) {
            errorListener.onErrorResponse(result);
            if (errorListener.shouldSuppressError()) {
                return;
            }
        }
        routeResponse(result);
    }

    public void routeResponse(WalletApiResult result) {
        routeAfterLogin(session, result);
    }

    /**
     * Signs in again with the stored username and the note saved by BiometricHelper. If either is
     * empty nothing happens, not even the loading indicator.
     */
    public void resumeLogin() {
        String username = session.getStateStore().getUsername();
        String savedPassword = BiometricHelper.getSavedNote();

        if (TextUtils.isEmpty(savedPassword) || TextUtils.isEmpty(username)) {
            return;
        }

        submitCredentials(username, savedPassword);
    }

    public final void parseAndHandle(SyfRequest2 request) {
        // Any Throwable from execute or from wrapping the JSON leaves result null, which
        // handleResponse treats as a failed attempt.
        WalletApiResult result = null;
        try {
            result = new WalletApiResult(request.<JsonObject>execute());
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        }
        handleResponse(result);
        // Unless the user is now signed in (the account is on its way, and only the loading that
        // submitCredentials showed ends), the current screen is shown again; the failure paths that
        // already did so inside handleResponse do it twice.
        if (!this.session.getSessionManager().isLoggedIn()) this.session.getNavigator().update();
        else this.session.getNavigator().hideLoading();
    }

    public static void routeAfterLogin(PlugInCore session, WalletApiResult result) {
        // Example: when the session has no accounts, or the reply is not exactly code "300" with
        // action "accountSelect", the user goes on through navigateNext. Only a non-empty account
        // list together with that exact reply opens account selection.
        boolean accountsEmpty = session.getSessionManager().getSessionData().getAccounts().isEmpty();

        if (accountsEmpty || !isAccountSelectResponse(result)) {
            navigateNext(session);
        } else {
            openAccountSelect(session);
        }
    }

    public static void handleAccountResponse(PlugInCore session, WalletApiResult result) {
        routeAfterLogin(session, result);
    }

    public static void applyLoginResponse(PlugInCore session, WalletApiResult result) {
        saveSessionAndNavigate(session, result);
    }

    public static void fetchAccount(PlugInCore session) {
        refreshAll(session);
    }

    public static boolean isAccountSelectResponse(WalletApiResult result) {
        // Compares code and action case-sensitively, unlike dispatchResponse, so an action of
        // "ACCOUNTSELECT" is dispatched as an account reply but routed through navigateNext.
        return "300".equals(result.getCode()) && ("accountSelect".equals(result.getAction()));
    }

    public static void showError(PlugInCore session, WalletApiResult result) {
        String message = "Sorry, we were unable to complete your request at this time. Please try again.";
        if (result == null) {
            MessageDialogs.showDialog(message);
            return;
        }

        String resultMessage = result.getMessage();
        if (!TextUtils.isEmpty(resultMessage)) {
            message = resultMessage;
        }

        // When the reply carries a customer service phone, a contact-us dialog is shown instead.
        // That dialog gets the reply's raw message rather than the fallback text, and no login
        // event is sent.
        boolean hasPhone = !TextUtils.isEmpty(result.getCustomerServicePhone());

        if (!hasPhone) {
            MessageDialogs.showDialog(message);
            // The event carries the message that was shown, whether it is the reply's own or the
            // default.
            session.getPluginConfig().event("login", message).send();

        } else {
            MessageDialogs.showContactUsDialog(session.getPluginConfig(),
                    "login",
                    result.getCustomerServicePhone(),
                    result.getMessage(),
                    null);
        }
    }


    /**
     * navigateNext runs this on the executor. The flow and UI controllers are reset only when the
     * account load state is LOAD_SUCCEED, and the other stores are cleared and reloaded whatever
     * that outcome is.
     */
    public static void refreshAll(PlugInCore session) {
        AccountHolder content = session.getLoadingState();
        content.loadAccount();
        if (content.getLoadState() == LoadState.LOAD_SUCCEED) {
            resetLoginState(session);
        }
        session.getCreditScoreManager().clear();
        session.getCreditScoreManager().loadIfNeeded();
        session.getWalletStore().clear();
        // Autopay, where the feature is on, is reloaded right after being cleared.
        session.getWalletStore().refresh();
        session.getStatementManager().clear();
        session.getStatementManager().load();
        session.getScreenFlow().clear();
        session.getScreenFlow().scheduleLoadOffers();
    }

    public static void resetLoginState(PlugInCore session) {
        session.getFlowController().start();
        session.getUiController().reset();
    }

    /**
     * Only clears the wallet store and reloads nothing.
     */
    public static void refreshOtpView(PlugInCore session) {
        session.getWalletStore().clear();
    }

    public OtpListener createOtpListener() {
        return new OtpListener() {

            @Override
            public void onOtpResponse(WalletApiResult result) {
                // The OTP presenter gets this listener, so its later replies come back to the
                // methods below.
                OtpPhoneAndDeliveryMethods model = OtpRequests.parseMethods(result);
                session.getNavigator().navigateTo(NavigationTarget.LOGIN, new OtpPresenter(this, session, model, OtpRequests.OtpRequestType.LOGIN));
                // The navigator refresh is posted to the UI thread with a 100 ms delay rather than
                // run here.
                UiThreadUtil.postDelayed(() -> session.getNavigator().update(), 100);
            }

            @Override
            public String getTag() {
                return "";
            }

            @Override
            public void handleResponse(WalletApiResult result) {
                // A passcode reply whose action is "login", in any case, goes to the error path,
                // and any other action is handled as a successful sign-in.
                if (result.getAction().equalsIgnoreCase("login")) {
                    notifyResult(result);
                } else {
                    handleLoginResult(result);
                }
            }

            @Override
            public void showOtpEntry(OtpPhoneAndDeliveryMethods model, boolean resendHidden) {
                session.getNavigator().navigateTo(NavigationTarget.LOGIN, new OtpVerifyPresenter(this, session, model, resendHidden, OtpRequests.OtpRequestType.LOGIN));
            }

            @Override
            public void showDeliveryMethods(OtpPhoneAndDeliveryMethods model) {
                session.getNavigator().navigateTo(NavigationTarget.LOGIN, new OtpPresenter(this, session, model, OtpRequests.OtpRequestType.LOGIN));
            }

            @Override
            public void onCancelled() {
                OperationList.OperationListBuilder operation = new OperationList.OperationListBuilder();
                operation.addPopToRoot(NavigationTarget.LOGIN);
                // Cancelling pops the login section back to its root screen.
                session.getNavigator().navigate(operation.build());
            }
        };
    }

    /**
     * Applies the reply's raw JSON to PmSessionState without the sign-in, timer and notify steps
     * of clearSession, then continues through navigateNext.
     */
    public static void saveSessionAndNavigate(PlugInCore session, WalletApiResult walletApiResult) {
        PmSessionState state = session.getPmSessionState();
        state.applyPmResponse(walletApiResult.getRawJson());
        navigateNext(session);
    }

    public static void navigateNext(PlugInCore session) {
        PmSessionState state = session.getPmSessionState();
        // Refreshing starts on the executor before any navigation, so data may still be loading
        // when the next screen appears.
        BackgroundExecutor.execute(() -> LoginController.refreshAll(session));
        // A stored OperationList takes priority over the default route. It is cleared right after
        // being posted, so it serves one sign-in only, and the posted lambda keeps its own
        // reference to it.
        OperationList encodedSession = state.getSession();
        if (encodedSession != null) {
            UiThreadUtil.post(() -> session.getNavigator().navigate(encodedSession));
            state.setSession(null);
        } else if (!tryShowAccountList(session)) {
            UiThreadUtil.post(() -> session.getNavigator().navigate(
                    new OperationList.OperationListBuilder()
                            .addPopAll(NavigationTarget.ACCOUNT_SELECT)
                            .addToSection(NavigationTarget.ACCOUNT)
                            .build()));
        }
    }

    // Shows the tutorial flow on the account screen when there are tutorials to show.
    public static boolean tryShowAccountList(PlugInCore session) {
        List tutorials = SessionManager.getTutorials(session.getNetworkClient());
        boolean isEnabled = FeatureFlag.TutorialReprompt.isEnabled(session.getNetworkClient());
        if ((isEnabled || !SessionManager.shouldShowTutorial()) && !SessionManager.shouldShowTutorial() && !tutorials.isEmpty()) {
            // The TutorialFlow is attached to the account section. Returning true below makes
            // navigateNext skip its default route.
            session.getNavigator().navigate(
                    new OperationList.OperationListBuilder()
                            .addToViewControl(NavigationTarget.ACCOUNT,
                                    new TutorialFlow(tutorials, session))
                            .build()
            );
            return true;
        } else {
            return false;
        }
    }

    public static void openAccountSelect(PlugInCore session) {
        session.getNavigator().navigateTo(NavigationTarget.ACCOUNT_SELECT, new AccountSelectScreen(session, true));
        // Uses the same delayed navigator refresh as onOtpResponse.
        UiThreadUtil.postDelayed(() -> session.getNavigator().update(), 100);
    }

    public static SignInListener createDefaultSignInTracker(PlugInCore session) {
        return createSignInTracker(session, null);
    }

    public static SignInListener createSignInTracker(PlugInCore session, String label) {
        // A null or empty label falls back to "sign in". Events are sent as "account", the label,
        // and then "success" or "failure".
        String signInLabel = TextUtils.isEmpty(label) ? "sign in" : label;
        return new SignInListener() {
            @Override
            public void onSignInSuccess() {
                session.getPluginConfig().event("account", signInLabel, "success").send();
            }

            @Override
            public void onSignInFailure() {
                session.getPluginConfig().event("account", signInLabel, "failure").send();
            }
        };
    }

    public static void handleKeepLoggedIn(PlugInCore session) {
        PmSessionState state = session.getPmSessionState();
        // The alert event is sent and the state cleared only when a sync is pending; otherwise
        // nothing changes.
        if (state.hasPendingSync()) {
            session.getPluginConfig().event("we'll keep you logged in alert").send();
            state.clearState();
        }
    }

    public static void clearSession(PlugInCore session, WalletApiResult response) {
        // Order: apply the response, mark the session signed in, start the session timer, then
        // notify listeners.
        session.getPmSessionState().applyPmResponse(response.getRawJson());
        session.getSessionManager().onLoginSuccess();
        session.getSessionTimer().start();
        session.notifySessionState();
    }

    /**
     * Returns true once a persistent-login attempt has started. That needs a saved username, a
     * session id, the remember-login setting and no pending redirect.
     */
    public boolean restoreSession() {
        String username = session.getStateStore().getUsername();

        if (!TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(session.getSessionManager().getSessionId())
                && PersistentLoginUtils.shouldRememberLogin()
                && TextUtils.isEmpty(session.getIntentRouter().getPendingRedirect())) {
            session.getNavigator().showLoading();

            BackgroundExecutor.execute(() -> {
                // The request is built on the executor thread, and its reply goes through the same
                // parseAndHandle path as a password sign-in.
                SyfRequest2 request = PersistentLoginUtils.createPersistentLoginRequest(username);
                parseAndHandle(request);
            });
            return true;
        }
        return false;
    }

}
