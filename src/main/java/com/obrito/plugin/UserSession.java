package com.obrito.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.utility.SypiLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds state pertaining to the current SyPI session.
 */
public final class UserSession {

    /**
     * Set at construction and never reassigned.
     */
    public final PlugInCore app;
    public PlugInInitializer config;

    /**
     * lock for sensitive info: userkey, iam, session token
     */
    public final Object sessionLock = new Object();

    /**
     * lock for card related data
     */
    public final Object cardLock = new Object();

    /**
     * True while refreshSession has a request in flight. A second caller is turned away instead of
     * waiting.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);

    public final AccountState loginState = new AccountState();

    public String fsAuthJson = null;

    // Verify that a previously logged in users clientId hasn't changed
    public boolean clientIdMatches;

    public String sessionToken = null;
    /**
     * Starts empty, but clearSession sets it to null, so getUserKey can return null after a clear.
     */
    public String userKey = "";

    /**
     * Empty means no client id is recorded yet. updateClientId adopts the first non-empty one, and
     * neither clearSession nor onLogout resets it.
     */
    public String clientId = "";

    /**
     * Snapshot data set through setSnapshot.
     */
    public JsonObject snapshotData = null;

    /**
     * Not guarded by a lock. setPendingItems replaces the list with a copy, and getPendingItems
     * hands out a copy.
     */
    public List pendingItems = new ArrayList<>();
    public String last4;
    public String cardArtLabel;
    public String accountType;

    public UserSession(final PlugInCore app) {
        this.app = app;
    }

    /**
     * Gives the signed-in user's account: the one loaded when useCache allows, else a fresh load
     * (reported on the UI thread). Without a signed-in user it fails.
     */
    public void fetchAccounts(SynchronyPlugIn.AccountCallback callback, boolean useCache) {
        if (!isLoggedIn()) {
            callback.onFailure(new IOException("No user is signed in"));
            return;
        }
        AccountHolder holder = app.getLoadingState();
        if (useCache && holder.getAccount() != null) {
            callback.onSuccess(holder.getAccountCopy());
            return;
        }
        BackgroundExecutor.execute(() -> {
            holder.loadAccount();
            Account account = holder.getAccountCopy();
            UiThreadUtil.post(() -> {
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onFailure(new IOException(holder.getErrorMessage()));
                }
            });
        });
    }

    /**
     * Null input is ignored. Each field changes only when its key is present, so missing keys keep
     * earlier values.
     */
    public void applyAccountJson(JsonObject accountJson) {
        if (accountJson == null) {
            return;
        }

        if (accountJson.has("accountType")) {
            accountType = JsonTool.getFirstStringFromArray(accountJson, "accountType", accountType);
        }

        if (accountJson.has("user_info")) {
            JsonObject userInfo = JsonTool.getJsonObject(accountJson, "user_info");

            if (userInfo.has("last4")) {
                last4 = JsonTool.getStringOrEmpty(userInfo, "last4");
            }
            updateClientId(userInfo);
        }

        if (accountJson.has("card_art_label")) {
            synchronized (cardLock) {
                cardArtLabel = JsonTool.getStringOrEmpty(accountJson, "card_art_label");
            }
        }

        if (accountJson.has("available_cards")) {
            JsonArray cards = accountJson.getAsJsonArray("available_cards");
            // With more than one card, the profile id is also stored through saveIamToken under
            // its own key. Both calls set sessionToken to the same value.
            if (cards.size() > 1) {
                synchronized (cardLock) {
                    saveIamToken(JsonTool.getStringOrNull(accountJson, "gps_syf_profileid"));
                }
            }
        }

        // Runs for any non-null JSON. A missing or empty profile id is dropped by
        // saveSessionToken, so the previous token stays.
        saveSessionToken(JsonTool.getStringOrNull(accountJson, "gps_syf_profileid"));
    }

    public final void updateClientId(JsonObject userInfo) {
        if (userInfo.has("client_id")) {
            String accountClientId = JsonTool.getStringOrEmpty(userInfo, "client_id");
            // The first client id seen is adopted and counts as a match. Later ones are compared
            // with it. An empty first id leaves clientId empty, so the next id is adopted instead.
            if (clientId.equals("")) {
                clientIdMatches = true;
                clientId = accountClientId;
            } else {
                clientIdMatches = accountClientId.equals(clientId);
            }
        }
    }

    /**
     * Save the user id
     *
     * @param userId user id to store
     */
    public void saveUserId(String userId) {
        // Null or empty input leaves the stored id unchanged. commit writes before returning.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        PrefsStore.edit()
                .putString("UserId", userId)
                .commit();
    }

    /**
     * save user's userKey
     */
    public void setUserKey(final String key) {
        synchronized (sessionLock) {
            userKey = key;
        }
    }

    /**
     * Helper function to decode fs_auth from saved data
     *
     * @return the parsed fs_auth data.
     */
    public JsonObject getFsAuth() {
        synchronized (sessionLock) {
            // Parsed again on every call, so callers get a fresh object. Returns null when nothing
            // has been saved in memory.
            if (!TextUtils.isEmpty(fsAuthJson)) {
                return new Gson().fromJson(fsAuthJson, JsonObject.class);
            }
        }
        return null;
    }

    /**
     * Used to retrieve session_token value from memory
     *
     * @return session token
     */
    public String getSessionToken() {
        synchronized (sessionLock) {
            // return loaded sessionToken
            return sessionToken;
        }
    }

    /**
     * Returns the last four digits by parsing the accounts api.
     *
     * @return the last four digits
     */
    public String getLast4() {
        return last4;
    }

    /**
     * Used to retrieve sessionToken from storage
     */
    public String readSavedToken() {
        final SharedPreferences prefs = PrefsStore.get();
        synchronized (sessionLock) {
            // Reads storage only, leaving the in-memory sessionToken untouched, unlike
            // loadSessionToken.
            return prefs.getString("sypi.ingramashind", null);
        }
    }

    /**
     * Used to load sessionToken from storage
     */
    public String loadSessionToken() {
        final SharedPreferences prefs = PrefsStore.get();
        synchronized (sessionLock) {
            // Overwrites the in-memory token with the stored value, including null when nothing is
            // stored.
            sessionToken = prefs.getString("sypi.ingramashind", null);
            return sessionToken;
        }
    }

    /**
     * Returns this user's snapshot data without making a network call.
     */
    public JsonObject getSnapshot() {
        synchronized (sessionLock) {
            return snapshotData;
        }
    }

    /**
     * Fetch the user's snapshot and notify via callback.
     *
     * @param useCache - when true, cached account data is reported if available
     */
    public void fetchSnapshot(SynchronyPlugIn.SnapshotCallback callback, boolean useCache) {
        // Checks run in this order. Each failure reports an IOException to the callback, which may
        // be null, and stops.
        if (!app.getConfigManager().isReady()) {
            SypiLog.d("", "You must initialize the Synchrony Plugin first");
            notifySnapshotFailure(callback, new IOException("You must initialize the Synchrony Plugin first"));
            return;
        }

        if (!ViewAccessibility.isNetworkConnected(app.getAppContext())) {
            SypiLog.d("", "Internet must be enabled to fetch Snapshot API.");
            notifySnapshotFailure(callback, new IOException("Internet must be enabled to fetch Snapshot API."));
            return;
        }

        if (app.getNetworkClient().getFeatures() == null) {
            SypiLog.d("", "SyPI getFeatures() is null.");
            notifySnapshotFailure(callback, new IOException("Snapshot fetch failed."));
            return;
        }

        if (!app.getNetworkClient().getFeatures().isEnabled("snapshotApi", false)) {
            SypiLog.d("SyPI", "Snapshot Api disabled");
            notifySnapshotFailure(callback, new IOException("Snapshot Api disabled"));
            return;
        }

        // Has a side effect: loadSessionToken replaces the in-memory token with the stored one.
        if (TextUtils.isEmpty(loadSessionToken())) {
            SypiLog.d("", "User Has never logged in");
            notifySnapshotFailure(callback, new IOException("User Has never logged in"));
            return;
        }

        // The cached account JSON is reported as-is, whatever its age.
        if (useCache) {
            JsonObject account = loginState.getAccountJson();
            if (account != null) {
                notifySnapshotSuccess(callback, Account.parseSnapshotData(account));
                return;
            }
        }

        // Refresh from the API in the background, then report on the UI thread.
        BackgroundExecutor.execute(() -> {
            // Returns without a request when no token is stored or another refresh is running. The
            // account JSON read next may then be older data or null.
            refreshSession();
            // Only this path reports on the UI thread. Earlier failures and the cache path report
            // on the caller's thread.
            UiThreadUtil.post(() -> {
                // After refresh, get updated account data and notify callback.
                JsonObject account = loginState.getAccountJson();
                if (account != null) {
                    notifySnapshotSuccess(callback, Account.parseSnapshotData(account));
                } else {
                    notifySnapshotFailure(callback, new IOException("Snapshot fetch failed"));
                }
            });
        });
    }

    public AccountState getLoginState() {
        return loginState;
    }

    public String getSavedUserId() {
        return PrefsStore.get().getString("UserId", null);
    }

    public boolean isLoggedIn() {
        return loginState.isLoggedIn();
    }

    /**
     * returns whether a previously logged in user's clientId matches the latest client Id
     */
    public boolean isClientIdMatched() {
        return clientIdMatches;
    }

    /**
     * Clears session fields and authentication data for the current user.
     */
    public void clearSession() {
        // Clears memory only. The stored token and user id stay in preferences.
        loginState.reset();
        synchronized (sessionLock) {
            fsAuthJson = null;
            sessionToken = null;
            userKey = null;
            snapshotData = null;
        }
        pendingItems.clear();
    }

    /** Drops the cached account-bound items (before switching accounts). */
    public void reset() {
        clearPendingItems();
    }

    /** No signed-in session. */
    public boolean isExpired() {
        return !isLoggedIn();
    }

    public String getSessionId() {
        return getSessionToken();
    }

    public String getLastFour() {
        return getLast4();
    }

    public int getSelectedIndex() {
        return loginState.indexOfAccount(last4);
    }

    public AccountState getAccountList() {
        return loginState;
    }

    public AccountState getSessionData() {
        return loginState;
    }

    public AccountState getSession() {
        return loginState;
    }

    public void clearPendingItems() {
        pendingItems.clear();
    }

    public void onLoginSuccess() {
        loginState.setLoginState(AccountState.LoginState.LOGGED_IN);
        app.dispatchEvent(EventListener.EventType2.LOGIN_UPDATED);
        UiThreadUtil.post(app.getScreenController()::update);

        // Track that the user has successfully logged in at least once
        SharedPreferences.Editor editor = PrefsStore.edit();
        editor.putBoolean("userHasLoggedInBefore", true);
        // apply writes asynchronously, unlike the commit calls elsewhere in this class.
        editor.apply();
    }

    public void onLogout() {
        // Unlike clearSession, this keeps userKey and leaves the stored token, so loadSessionToken
        // can restore it.
        setSnapshot(null);
        loginState.setLoginState(AccountState.LoginState.LOGGED_OUT);
        loginState.reset();
        synchronized (sessionLock) {
            fsAuthJson = null;
            sessionToken = null;
        }
        pendingItems.clear();
    }

    public void loadConfig() {
        config = app.getConfigManager();
    }

    /**
     * Checks if the user has logged in successfully at least once
     *
     * @return true if the user has logged in before, false otherwise
     */
    public boolean hasLoggedInBefore() {
        return PrefsStore.get().getBoolean("userHasLoggedInBefore", false);
    }

    /**
     * Handle FS auth response from API
     *
     * @param response the JSON response object representing the FS auth response
     */
    public void handleFsAuthResponse(JsonObject response) {
        // A missing "success" counts as failure. Failures leave any existing fs_auth untouched.
        final boolean success = JsonTool.getBoolean(response, "success", false);
        if (!success) {
            return;
        }

        final JsonObject fsAuth = JsonTool.getJsonObject(response, "fs_auth");
        if (fsAuth == null) {
            return;
        }
        saveFsAuth(fsAuth.toString());
    }

    /**
     * Sets the snapshot data.
     */
    public void setSnapshot(JsonObject snapshot) {
        synchronized (sessionLock) {
            snapshotData = snapshot;
        }
    }

    public String getUserKey() {
        synchronized (sessionLock) {
            return userKey;
        }
    }

    /**
     * Keep the sessionToken in memory and storage
     *
     * @param iamarn - sessionToken value
     */
    public final void saveSessionToken(String iamarn) {
        // Empty values are ignored, so memory and storage both keep the previous token.
        if (TextUtils.isEmpty(iamarn)) {
            return;
        }

        synchronized (sessionLock) {
            // keep value in sessionToken
            sessionToken = iamarn;

            // The write happens inside the lock, so readers of the token do not see memory and
            // storage disagree mid-update.
            SharedPreferences.Editor editor = PrefsStore.edit();
            editor.putString("sypi.ingramashind", sessionToken);
            editor.commit();
        }
    }

    public List getPendingItems() {
        return new ArrayList<>(pendingItems);
    }

    public final void saveFsAuth(String fsAuth) {
        if (TextUtils.isEmpty(fsAuth)) {
            return;
        }
        synchronized (sessionLock) {
            fsAuthJson = fsAuth;
            SharedPreferences.Editor editor = PrefsStore.edit();
            editor.putString("sypi.rnaterenialv", fsAuthJson);
            editor.commit();
        }
    }

    /**
     * Blocks for the length of the request. fetchSnapshot calls it from the background executor.
     */
    public void refreshSession() {
        if (TextUtils.isEmpty(loadSessionToken())) {
            return;
        }
        // Only one refresh runs at a time. A concurrent call returns immediately without a result.
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        final WalletApiResult authApiResult;
        try {
            authApiResult = WalletApiResult.fromRequest(
                    SnapshotRequestFactory.createFetchSnapshotRequest());
        } finally {
            // Reset in finally so that a request that throws does not block every later refresh.
            refreshing.set(false);
        }
        // applyAuthResult checks the same code again and returns false for anything other than
        // "200".
        if ("200".equals(authApiResult.getCode())) {
            applyAuthResult(authApiResult);
        }
    }

    /**
     * Keep the IamToken in memory and storage
     *
     * @param iamToken iam token value
     */
    public final void saveIamToken(String iamToken) {
        // Like saveSessionToken, this replaces the in-memory sessionToken, but it stores the value
        // under a different key.
        if (TextUtils.isEmpty(iamToken)) {
            return;
        }

        synchronized (sessionLock) {
            // keep value in sessionToken
            sessionToken = iamToken;

            SharedPreferences.Editor editor = PrefsStore.edit();
            editor.putString("sypi.iamarndnd", sessionToken);
            editor.commit();
        }
    }

    /**
     * Clear stored User id
     */
    public void clearUserId() {
        PrefsStore.edit()
                .remove("UserId")
                .commit();
    }

    public boolean applyAuthResult(WalletApiResult result) {
        boolean success = false;
        // getCode must be non-null here. refreshSession compares it null-safely, but this line
        // does not.
        if (result.getCode().equals("200")) {
            loginState.setAccountJson(result.getRawJson());
            loginState.loadMultiAccounts(result.getRawJson());
            success = true;
        }
        return success;
    }

    public final void notifySnapshotFailure(SynchronyPlugIn.SnapshotCallback callback, Exception exception) {
        if (callback != null) {
            callback.onFailure(exception);
        }
    }

    public final void notifySnapshotSuccess(SynchronyPlugIn.SnapshotCallback callback, List accounts) {
        if (callback != null) {
            callback.onSuccess(accounts);
        }
    }

    public void setPendingItems(List items) {
        // Copies the list, so later changes to the caller's list are not seen. Null input throws.
        pendingItems = new ArrayList<>(items);
    }

    /**
     * Clears stored login credentials and related saved state
     */
    public void clearStoredCredentials() {
        // Storage keys and the in-memory token are cleared together under the session lock.
        synchronized (sessionLock) {
            sessionToken = null;
            SharedPreferences.Editor editor = PrefsStore.edit();
            editor.remove("sypi.ingramashind");
            editor.remove("sypi.iamarndnd");
            editor.remove("UserId");
            editor.commit();
        }

        app.getStateStore().clear();
        saveSessionToken("");

        //clear saved Biometric info
        BiometricHelper.setSavedNote("");
        BiometricHelper.setBiometricOptIn(false);
        BiometricHelper.setBiometricPromptSeen(false);
        PersistentLoginUtils.setTutorialShown(false);
        // Remember-me is reset to true, not false.
        PersistentLoginUtils.setRememberMe(true);
    }

    public void fetchAccount(SynchronyPlugIn.AccountCallback callback, boolean useCache) {
        fetchAccounts(callback, useCache);
    }
}
