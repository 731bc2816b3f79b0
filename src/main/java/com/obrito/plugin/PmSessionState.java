/*
 * Holds the persistent-login state for a plugin instance. Stored "pmdata" JSON and a login counter
 * live in shared preferences through PrefsStore, while the current operation session and the
 * in-progress, refreshing and pending-login flags live in memory. applyPmResponse saves the pmdata
 * and then passes the response on to the user session and its account state.
 */
package com.obrito.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.utility.SypiLog;

public final class PmSessionState {
    public OperationList session = null;
    public boolean inProgress = false;
    public boolean refreshing = false;
    public boolean pendingLogin = false;
    public final PlugInCore context;

    public PmSessionState(PlugInCore context) {
        this.context = context;
    }

    /**
     * Writes only when the body has a "pmdata" object; otherwise any earlier stored value is kept.
     * commit writes synchronously, so loadPmData called right afterwards sees the new value.
     */
    public static void savePmData(JsonObject body) {
        JsonObject pmData = JsonTool.getJsonObject(body, "pmdata");
        if (pmData != null) {
            String pmDataData = pmData.toString();
            PrefsStore.edit()
                    .putString("PmData", pmDataData)
                    .commit();
        }
    }

    /**
     * Returns null when nothing is stored, when the stored text is empty, or when it cannot be
     * parsed as JSON; a parse failure is logged and not thrown.
     */
    public static JsonObject loadPmData() {
        String pmDataText = PrefsStore.get().getString("PmData", null);
        if (pmDataText != null && !pmDataText.equals("")) {
            try {
                return new Gson().fromJson(pmDataText, JsonObject.class);
            } catch (JsonSyntaxException ex) {
                SypiLog.e("sypi", "error parsing saved pmdata");
            }
        }
        return null;
    }

    /**
     * Saves first, then applies the account JSON, and only then parses "available_cards" into the
     * login state before applying account info from the same JSON.
     */
    public void applyPmResponse(JsonObject json) {
        savePmData(json);

        UserSession userSession = context.getSessionManager();
        userSession.applyAccountJson(json);
        
        JsonArray array = JsonTool.getJsonArray(json, "available_cards");
        AccountState state = userSession.getLoginState();
        state.parseAccounts(array);
        state.applyAccountInfo(context, json);
    }

    public boolean hasPendingSync() {
        return PersistentLoginUtils.shouldShowTutorial();
    }

    public synchronized void setSession(OperationList session) {
        this.session = session;
    }

    public synchronized OperationList getSession() {
        return session;
    }

    public void clearSession() {
        this.session = null;
    }

    public void clearState() {
        PersistentLoginUtils.showLoginTutorial();
    }

    /** No stored persistent-login data: a persistent sign-in cannot be tried. */
    public boolean isLoggedOut() {
        return loadPmData() == null;
    }

    public void onPersistentLogin() {
        incrementLoginCount();
    }

    /**
     * The count is zero until the first persistent login.
     */
    public int getLoginCount() {
        return PrefsStore.get().getInt("number.of.logins", 0);
    }

    /**
     * Reads and then writes the count as two separate steps; apply saves asynchronously, while a
     * read right afterwards already returns the new value from the in-memory preferences.
     */
    public void incrementLoginCount() {
        int count = getLoginCount() + 1;
        PrefsStore.edit()
                .putInt("number.of.logins", count)
                .apply();
    }


    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The inProgress flag is read and written only inside synchronized blocks on this instance,
     * which is the same lock used by setSession and getSession.
     */
    public boolean isInProgress() {
        synchronized (this) {
            return inProgress;
        }
    }
    public void clearInProgress() {
        synchronized (this) {
            inProgress = false;
        }
    }
    public void markInProgress() {
        synchronized (this) {
            inProgress = true;
        }
    }
    public boolean isPendingLogin() {
        return pendingLogin;
    }
    public void setPendingLogin(boolean pendingLogin) {
        this.pendingLogin = pendingLogin;
    }
}
