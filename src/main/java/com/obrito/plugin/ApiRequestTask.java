/*
 * Builds and sends an authenticated request, filling in session data just before sending and
 * folding the response back into the session. On the way out it may add the user key as the
 * authorization parameter, a device fingerprint, the profile id, the fs_auth block and the stored
 * state snapshot. On the way back it stores a new authorization header as the user key and stores
 * any returned "state". A "session_timeout" error ends the session; otherwise the session timer
 * resets unless the request type is in the skip set. The request runs on the background executor
 * through run(), or blocks through execute, getJson or the executeSafely wrappers, which turn any
 * failure into a result with no JSON. The two pending flags hold back fingerprint and profile-id
 * work until send time.
 */
package com.obrito.plugin;

import lombok.SneakyThrows;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for authenticated API requests.
 */
public abstract class ApiRequestTask extends ApiRequest implements Runnable {

    /**
     * Request types in this set do not reset the session timer in executeRequest.
     */
    public static final Set SKIP_REAUTH_ACTIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "fetch_config",
                    "search",
                    "fetch_perk_code",
                    "tracking_events",
                    "device_profile_save")));

    /**
     * Core instance used for the session manager, fingerprint data, session timer and shared
     * properties; buildDeviceInfo looks up the shared instance instead.
     */
    public final PlugInCore sdk;
    /**
     * When false, executeRequest leaves fs_auth out of the body even if the session holds one;
     * changed through setFsAuth.
     */
    public boolean fsAuthEnabled = true;
    /**
     * Set when addFingerprint is called on the main thread. executeRequest and prepareRequest call
     * addFingerprint again, so the fingerprint is fetched when the request runs off the main
     * thread.
     */
    public boolean fingerprintPending = false;
    /**
     * Starts true, so the body carries the profile id by default; only removeProfileId (and
     * markLogin) turns it off.
     */
    public boolean profileIdPending = true;

    public ApiRequestTask(PlugInCore sdk, String endpoint) {
        // The client comes from the core's config manager, so that manager must be ready before a
        // request is constructed.
        super(sdk.getConfigManager().getSdkClient(), endpoint);
        this.sdk = sdk;
    }

    /**
     * Submits this request through {@link BackgroundExecutor}.
     */
    public void enqueue() {
        BackgroundExecutor.execute(this);
    }

    public void removeProfileId() {
        // Removes the copy that buildDeviceInfo may have put into device info; clearing the flag
        // also stops addProfileId from adding it to the body at send time.
        if (deviceInfo.has("gps_syf_profileid")) {
            deviceInfo.remove("gps_syf_profileid");
        }
        profileIdPending = false;
    }

    public void addParam(String key, String value) {
        // A null or empty key or value is dropped, so no property is ever sent with a blank value.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        deviceInfo.addProperty(key, value);
    }

    @Override
    public JsonObject buildDeviceInfo() {
        JsonObject deviceInfo = super.buildDeviceInfo();

        // Adds the common properties, the e-statement status and, when signed in, the profile id
        // on top of the superclass's device info.
        PlugInCore sdk = PlugInCore.getOrCreateInstance();
        sdk.getPluginConfig().addCommonProperties(deviceInfo);
        String profileId = sdk.getSessionManager().getSessionToken();

        deviceInfo.addProperty("estatement_status", sdk.getFlowController().getStatus());

        // With no session token the key is left out entirely, so signed-out requests carry no
        // profile id.
        if (!TextUtils.isEmpty(profileId)) {
            deviceInfo.addProperty("gps_syf_profileid", profileId);
        }
        return deviceInfo;
    }

    //region Request Handling

    @Override
    public void run() {
        try {
            runRequest();
        } catch (Exception e) {
            // Any Exception from building, sending or handling goes to onError, so the background
            // executor never sees it.
            onError(e);
        }
    }

    public void addFingerprint() {
        // Fetching blackbox data is not done on the main thread; the flag makes executeRequest
        // retry on the sending thread. If that is still the main thread, the flag stays set and
        // nothing is added.
        if (UiThreadUtil.isOnMainThread()) {
            fingerprintPending = true;
        } else {
            fingerprintPending = false;
            String fingerprint = sdk.getBlackboxData();
            addBodyString("device_fingerprint", fingerprint);
        }
    }

    public void enableProfileId() {
        profileIdPending = true;
    }

    public final void addProfileId() {
        // The token is read at call time, so the body carries the latest one; an empty token adds
        // nothing.
        String sessionToken = PlugInCore.getOrCreateInstance().getSessionManager().getSessionToken();
        if (!TextUtils.isEmpty(sessionToken)) {
            addBodyString("gps_syf_profileid", sessionToken);
        }
    }

    //region FS_AUTH Support

    /** Without a listener of its own, the request's answer is its JSON. */
    @Override
    @SneakyThrows
    @SuppressWarnings("unchecked")
    public <T> T execute() throws FetchException {
        // With a listener the superclass handles the call; otherwise the JSON body is cast to the
        // caller's T, so callers must expect a JsonObject.
        return getListener() != null ? super.execute() : (T) executeRequest();
    }

    /**
     * Order matters: all request fields are added before executeSync, and the response is read
     * only afterwards. For example, the user key is sent from before the call, and a new
     * authorization header replaces it after.
     */
    public JsonObject executeRequest() throws FetchException {
        UserSession session = sdk.getSessionManager();
        // The user key goes out only when authRequired is set (see setAuthenticated) and the key
        // is non-empty.
        if (authRequired && !TextUtils.isEmpty(session.getUserKey())) {
            addParameter("authorization", session.getUserKey());
        }

        if (fingerprintPending) {
            addFingerprint();
        }

        if (profileIdPending) {
            addProfileId();
        }

        JsonObject fsAuth = session.getFsAuth();
        if (fsAuthEnabled && fsAuth != null) {
            addBodyElement("fs_auth", fsAuth);
        }

        JsonObject snapshot = session.getSnapshot();
        if (snapshot != null) {
            // The snapshot goes into device info under "state", not into the body.
            deviceInfo.add("state", snapshot);
        }

        HttpResponse response = executeSync();

        // The first authorization header value, if any, becomes the user key for the next request.
        List<String> authHeaders = (List<String>) response.getHeaders().get("authorization");
        if (authHeaders != null && !authHeaders.isEmpty()) {
            session.setUserKey(authHeaders.get(0));
        }

        JsonObject body = response.getJsonBody();
        // A response with no JSON fails, even with a 2xx status; a 500 gives "Invalid JSON
        // response. Code: 500".
        if (body == null) {
            String error = String.format("Invalid JSON response. Code: %d", response.getStatusCode());
            throw new FetchException(error);
        }

        // The new state is stored before the timeout check, so even a timed-out response updates
        // the snapshot.
        JsonObject newState = JsonTool.getJsonObject(body, "state");
        if (newState != null) {
            session.setSnapshot(newState);
        }

        String errorStatus = JsonTool.getStringOrEmpty(body, "error_status");
        // The match ignores case. After termination the body is returned as it is: no fs_auth
        // handling, no timer reset and no "code" property is added.
        if ("session_timeout".equalsIgnoreCase(errorStatus)) {
            sdk.terminateSession();
            return body;
        }
        session.handleFsAuthResponse(body);
        // For example, a "search" request leaves the session timer running, while a type not
        // listed resets it.
        if (!SKIP_REAUTH_ACTIONS.contains(this.requestType)) {
            sdk.getSessionTimer().reset();
        }

        // A "code" sent by the server is kept; otherwise the HTTP status is added as a string, so
        // 200 becomes "200".
        if (!body.has("code")) {
            body.addProperty("code", Integer.toString(response.getStatusCode()));
        }
        return body;
    }

    /**
     * Adds the same fingerprint, profile id and state as executeRequest, but no authorization or
     * fs_auth. It returns the raw response without touching the user key, snapshot or timer.
     */
    public HttpResponse prepareRequest() {
        UserSession session = sdk.getSessionManager();

        if (fingerprintPending) {
            addFingerprint();
        }

        if (profileIdPending) {
            addProfileId();
        }

        JsonObject snapshot = session.getSnapshot();
        if (snapshot != null) {
            deviceInfo.add("state", snapshot);
        }

        return executeRaw();
    }

    public WalletApiResult executeSafely() {
        // Catches every Throwable, including FetchException and runtime errors, logs it and
        // returns a result holding null JSON.
        try {
            return new WalletApiResult(executeRequest());
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
            return new WalletApiResult(null);
        }
    }

    //endregion - FS_AUTH Support

    public final void runRequest() throws FetchException {

        JsonObject response = executeRequest();
        onResponse(response);
    }

    public final void onResponse(final JsonObject response) {
    }

    public final void onError(Exception error) {
    }

    public void setFsAuth(boolean enabled) {
        this.fsAuthEnabled = enabled;
    }
    //endregion - Request Handling

    // The names the request builders use for the parts above.

    @Override
    public JsonObject getJson() throws FetchException {
        // Unlike getJsonResponse, this blocks and passes the FetchException on to the caller.
        return executeRequest();
    }

    @Override
    public void send() {
        // Asynchronous: the request runs later on the background executor through run().
        enqueue();
    }

    public void addDeviceInfo() {
        sdk.getPluginConfig().addCommonProperties(deviceInfo);
    }

    /** The request needs the signed-in session: it carries the profile id. */
    public void requireSession() {
        enableProfileId();
    }

    /** A request without parameters still sends its (empty) JSON body. */
    public void allowEmptyBody() {
        setJsonBody();
    }

    /** The sign-in request goes without a profile id: there is no session yet. */
    public void markLogin() {
        removeProfileId();
    }

    public void withDeviceId() {
        addDeviceInfo();
    }

    public void setAuthenticated(boolean authenticated) {
        // Sets the authRequired flag that executeRequest checks before it adds the user key.
        setAuthRequired(authenticated);
    }

    /** Sends and returns the answer; a failure gives an answer without JSON. */
    public WalletApiResult blockAndGetResponse() {
        return executeSafely();
    }

    public WalletApiResult blockAndGetSyfResponse() {
        return executeSafely();
    }

    public WalletApiResult blockAndGetResult() {
        return executeSafely();
    }

    public WalletApiResult awaitResponse() {
        return executeSafely();
    }

    /** Sends and returns the JSON answer, or null on failure. */
    public JsonObject getJsonResponse() {
        // Returns null when executeSafely caught a failure.
        return executeSafely().getRawJson();
    }

    public void addGpsProfileId() {
        addProfileId();
    }

    /** The defaults of a signed-in request: profile id and device fingerprint. */
    public void prepare() {
        // The profile id is added at send time; the fingerprint is added now if off the main
        // thread, otherwise deferred.
        enableProfileId();
        addFingerprint();
    }
}
