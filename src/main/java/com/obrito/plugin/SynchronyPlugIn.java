package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dratara.sdk.pushnotification.GpPushNotification;
import com.obrito.plugin.apply.networking.DataShareResponse;
import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.PartnerData;
import com.obrito.plugin.model.Store;
import com.obrito.plugin.utility.SypiLog;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Sypi PlugIn's main entry point.  A client application should instantiate this class and
 * call one of the activity intent builder methods to navigate to the main activity for the Sypi
 * PlugIn.
 */
public final class SynchronyPlugIn {

    /**
     * Every SynchronyPlugIn shares this core, so separate instances see the same state.
     */
    public final PlugInCore core = PlugInCore.getOrCreateInstance();

    /**
     * Returns a fresh wrapper on each call. All state lives in the shared core, so any instance
     * behaves the same.
     */
    public static SynchronyPlugIn getInstance() {
        return new SynchronyPlugIn();
    }

    public interface SnapshotCallback {
        public void onSuccess(List<Account> accounts);
        public void onFailure(Exception ex);
    }

    public interface PartnerDataCallback {
        void onSuccess(PartnerData data);
    }

    public interface RewardsCallback {
        void onSuccess(Rewards rewards);
        void onFailure(Exception e);
    }

    public interface OffersCallback {
        void onSuccess(List<Offer> offers, Map<Long, Store> stores);
        void onFailure(Exception e);
    }

    public interface DigitalCardCallback{
        void onSuccess(DigitalCard dc);
        void onFailure(Exception e);
    }

    public interface AccountCallback{
        void onSuccess(Account account);
        void onFailure(Exception e);
    }

    public interface ConfigListener {
        void onPluginInitializeComplete(boolean success);
        void onConfigUpdated();
        void onLogInStatusChanged(boolean isLoggedIn);
    }

    /**
     * Enum for setting which Sypi server host to use.
     */
    public enum Environment {
        API_UAT("api-uat.plugin-host.example"),
        API_UAT_EXT("api-uat-ext.plugin-host.example"),
        API_DEV("api-dev.plugin-host.example"),
        API_PREPROD("api-preprod.plugin-host.example"),
        API_CORE_DEV("api-core-cleanup-dev.plugin-host.example"),
        API_QA("api-qa.plugin-host.example"),

        PY3("py3-uat.legacy-host.example"),
        DEV("dev.legacy-host.example"),
        QA("qa-uat.legacy-host.example"),
        UAT("uat.legacy-host.example"),
        PROD("api.plugin-host.example"),

        NF_DEV("nightfox-dev.plugin-host.example"),
        NF_UAT("nightfox-uat.plugin-host.example"),
        APIGEE_DEV("apigee-dev.plugin-host.example"),
        APIGEE_UAT("apigee-uat.plugin-host.example");

        private final String mHost;

        private Environment(String host) {
            mHost = host;
        }

        private static String getDefaultHost() {
            return Environment.PROD.getHost();
        }

        /**
         * Check whether the given host is a dev environment.
         * @param host The host string to check.
         * @return True if the host is a dev one, false otherwise.
         */
        public static boolean isDev(String host) {
            // Any host other than these five counts as dev, including PREPROD, unknown hosts and
            // null, since equalsIgnoreCase(null) is false. Matching ignores case.
            return !(Environment.API_UAT.getHost().equalsIgnoreCase(host)
                    || Environment.API_QA.getHost().equalsIgnoreCase(host)
                    || Environment.PROD.getHost().equalsIgnoreCase(host)
                    || Environment.APIGEE_UAT.getHost().equalsIgnoreCase(host)
                    || Environment.API_UAT_EXT.getHost().equalsIgnoreCase(host)
            );
        }

        /**
         * Get the fqdn representing the Sypi server host matching this Environment.
         * @return The fqdn Sypi server host.
         */
        public String getHost() {
            return mHost;
        }
    }

    /**
     * Adds the quick screen prefill data to the given intent as its script action.
     */
    public static Intent addQuickScreenPreFillData(Intent intent, String action, ApplyPreFillData preFillData) {
        // Stores the action under KEY_SCRIPT_ACTION, the same extra name getActivityIntent uses
        // for push notifications. Returns the same intent so calls can be chained.
        intent.putExtra("KEY_SCRIPT_ACTION", new QuickScreenScriptAction(new AcceptanceDetails(action, preFillData)));
        return intent;
    }

    /**
     * Formats with Locale.US so the output does not depend on the device locale. The build
     * identifier follows in parentheses after the version.
     */
    public static String getVersionText(String versionPrefix) {
        final StringBuilder stringBuilder = new StringBuilder();
        final Formatter formatter = new Formatter(stringBuilder, Locale.US);
        formatter.format("%s %s", versionPrefix, "5.4.21");

        if (!TextUtils.isEmpty("20250811.1129")) {
            formatter.format(" (%s)", "20250811.1129");
        }

        return stringBuilder.toString();
    }

    /**
     * Version and build identifier are joined by a hyphen with a trailing "r" and no spaces.
     */
    public static String getAltVersionText() {
        return "5.4.21" + "-" + "20250811.1129" + "r";
    }

    public static String getVersionName() {
        // Reports the host app's versionName. Any exception during the lookup returns an empty
        // string instead.
        try {
            Context ctx = SynchronyPlugIn.getInstance().core.getAppContext();
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDefaultConfigVersion() {
        return "v5.4";
    }

    /**
     * Sets the application context used by the plugin.
     *
     * @param context the context
     */
    public void setContext(Context context) {
        core.setAppContext(context);
    }


    /**
     * Initializes the SYF plugin.
     * You must call this method before starting the SYF plugin.
     *
     * @param application The application context
     * @param clientId  The integer unique identifier for this client
     * @param clientName The client name
     * @param apiKey The client API key
     */
    public void initialize(Context application, int clientId, String clientName, String apiKey) {
        // Host, sender id and config host are all null here, and the release falls back to the
        // default config version.
        initialize(application, clientId, clientName, apiKey, null, null, null);
    }

    /**
     * Same as initialize but allows you to set the server host name too.
     * @param application
     * @param clientId
     * @param clientName
     * @param apiKey
     * @param host
     */
    public void initialize(Context application, int clientId, String clientName, String apiKey, String host) {
        initialize(application, clientId, clientName, apiKey, host, null, null);
    }

    /**
     * Same as {@link #initialize(Context, int, String, String, String)}, except also sets the
     * sender id used for push notifications.
     *
     * @param application
     * @param clientId
     * @param clientName
     * @param apiKey
     * @param host
     * @param hinterlandSenderId
     */
    public void initialize(Context application, int clientId, String clientName, String apiKey,
                           String host, String hinterlandSenderId) {
        initialize(application, clientId, clientName, apiKey, host, hinterlandSenderId, null);
    }

    /**
     * Same as {@link #initialize(Context, int, String, String, String, String)}, except also
     * takes in a config host and passes it to {@link NetworkClient#setConfigHost(String)}
     * @param application
     * @param clientId
     * @param clientName
     * @param apiKey
     * @param host
     * @param hinterlandSenderId
     * @param release - the release id associated with the client
     * configuration you wish to get
     */
    public void initialize(Context application, int clientId, String clientName, String apiKey,
                           String host, String hinterlandSenderId, String configHost, String release) {
        // Config host and version go onto the network client before core.initialize runs. A null
        // or empty release falls back to the default config version.
        core.getNetworkClient().setConfigHost(configHost);
        if (TextUtils.isEmpty(release)) {
            core.getNetworkClient().setConfigVersion(getDefaultConfigVersion());
        } else {
            core.getNetworkClient().setConfigVersion(release);
        }
        core.init(application, clientId, clientName, apiKey, host, hinterlandSenderId);
        // Saves the caller's raw values, including a null release, so initializeFromStoredConfig
        // replays the same call and the default is applied again.
        InstanceConfig instanceConfig
                = new InstanceConfig(clientId, clientName, apiKey, host, hinterlandSenderId, configHost, release);
        instanceConfig.save(application);
    }

    public void initialize(Context application, int clientId, String clientName, String apiKey,
                           String host, String hinterlandSenderId, String configHost) {
        initialize(application, clientId, clientName, apiKey,  host, hinterlandSenderId, configHost, null);
    }

    /**
     * Same as {@link #initialize(Context, int, String, String)}, except takes an Environment
     * to set the server host.
     * @param application
     * @param clientId
     * @param clientName
     * @param apiKey
     * @param environment
     */
    public void initialize(Context application, int clientId, String clientName, String apiKey,
                           Environment environment) {
      initialize(application, clientId, clientName, apiKey, environment, null);
    }

    /**
     * Same as {@link #initialize(Context, int, String, String, Environment)}, except this allows
     * you to set the push notification sender id too.
     *
     * @param application
     * @param clientId
     * @param clientName
     * @param apiKey
     * @param environment
     * @param hinterlandSenderId
     */
    public void initialize(Context application, int clientId, String clientName, String apiKey,
                           Environment environment, String hinterlandSenderId) {
      // A null environment falls back to the PROD host.
      String host = (environment == null) ? Environment.getDefaultHost() : environment.getHost();
      initialize(application, clientId, clientName, apiKey, host, hinterlandSenderId);
    }

    /**
     * Initializes the plugin core with a host and a push notification sender id.
     *
     * @param application
     * @param clientId
     * @param clientName
     * @param apiKey
     * @param host
     * @param hinterlandSenderId
     */
    public void initWithPushNotification(Context application, int clientId, String clientName, String apiKey,
                                         String host, String hinterlandSenderId) {
       // Only initializes the core. No config host or version is set on the network client and
       // nothing is saved, so initializeFromStoredConfig cannot restore this setup.
       core.init(application, clientId, clientName, apiKey,  host, hinterlandSenderId);
    }

    public boolean isInitialized() {
        return this.core.getConfigManager().isReady();
    }

    /**
     * Returns true if the sypi plug in has successfully authenticated the current user
     * @return true if the user is logged in, false otherwise
     */
    public boolean isLoggedIn() {
        return this.core.getSessionManager().isLoggedIn();
    }

    /**
     * Returns true if the sypi plug in has successfully logged in a user to its current client
     * @return true if the user is logged in at least once
     */
    public boolean userHasLoggedInBefore() {
        return this.core.getSessionManager().hasLoggedInBefore();
    }

    /**
     * Call from client apps when we should re-initialize ourselves with the last known values.
     * Reloads the instance information from storage.
     * @param context the client application context reference
     */
   public void initializeFromStoredConfig(Context context) {

       InstanceConfig instanceConfig = InstanceConfig.load(context);
       // Throws when no valid stored config exists, for example when initialize was never called
       // on this install.
       if (!instanceConfig.isValid()) {
           throw new IllegalStateException("Sypi must been initialized at least once before");
       }
       initialize(context, instanceConfig.getClientId(), instanceConfig.getClientName(),
               instanceConfig.getClientKey(), instanceConfig.getHostname(),
               instanceConfig.getGcmSenderId(), instanceConfig.getConfigHost(),
               instanceConfig.getReleaseId());
    }

    /**
     * Grab the calling clients Sypi PlugIn dependent activity intent.
     *
     * @param context  the calling activity
     * @param clientId  unique identifier for this client
     * @param clientName  the client name
     * @param clientKey the client API key
     * @param clientHost (optional) the Sypi host to use in place of the hardcoded value
     * @param gcmSenderId (optional) the gcm sender id to use in place of the hardcoded value
     * @param releaseId the release id of the client configuration
     */
    public Intent getActivityIntent(Context context, int clientId, String clientName,
                                    String clientKey, String clientHost, String gcmSenderId, String releaseId) {

        // Initializes again on every call, always with a null config host.
        initialize(context, clientId, clientName, clientKey, clientHost, gcmSenderId, null,
                releaseId);

        // If the core returns a push notification, the intent targets LaunchPlugInActivity and
        // carries it as the script action. Otherwise it targets SynchronyPlugInActivity.
        GpPushNotification gpPushNotification = core.consumePushNotification();
        Intent activity;
        if (gpPushNotification == null) {
            activity = new Intent(context, SynchronyPlugInActivity.class);
        } else {
            activity = new Intent(context, LaunchPlugInActivity.class);
            activity.putExtra("KEY_SCRIPT_ACTION", (Parcelable) gpPushNotification);
        }

        // The activity receives the caller's original values, not the PROD or default-version
        // fallbacks.
        activity.putExtra("CLIENT_ID", clientId);
        activity.putExtra("CLIENT_NAME", clientName);
        activity.putExtra("CLIENT_KEY", clientKey);
        activity.putExtra("CLIENT_HOST_NAME", clientHost);
        activity.putExtra("CLIENT_GCM_SENDER_ID", gcmSenderId);
        activity.putExtra("CLIENT_RELEASE_ID", releaseId);
        return activity;
    }

    /**
     * Grab the calling clients Sypi PlugIn dependent activity intent.
     *
     * @param context  the calling activity
     * @param clientId  unique identifier for this client
     * @param clientName  the client name
     * @param clientKey the client API key
     * @param clientHost (optional) the Sypi host to use in place of the hardcoded value
     */
    public Intent getActivityIntent(Activity context, int clientId, String clientName,
                                    String clientKey, String clientHost) {

        // No sender id is given, so null is passed for it.
        return getActivityIntent(context, clientId, clientName, clientKey, clientHost, null);
    }



    /**
     * Grab the calling clients Sypi PlugIn dependent activity intent.
     *
     * @param context  the calling activity
     * @param clientId  unique identifier for this client
     * @param clientName  the client name
     * @param clientKey the client API key
     * @param environment the Sypi Environment to use in place of the hardcoded value
     */
    public Intent getActivityIntent(Activity context, int clientId, String clientName,
                                    String clientKey, Environment environment) {

        // Unlike initialize, a null environment is not defaulted here, and calling getHost() on
        // null throws NullPointerException.
        return getActivityIntent(context, clientId, clientName, clientKey, environment.getHost(), null);
    }

    /**
     * Grab the calling clients Sypi PlugIn dependent activity intent.
     *
     * @param context  the calling activity
     * @param clientId  unique identifier for this client
     * @param clientName  the client name
     * @param clientKey the client API key
     * @param environment the Sypi Environment to use in place of the hardcoded value
     * @param gcmSenderId (optional) the gcm sender id to use in place of the hardcoded value
     */
    public Intent getActivityIntent(Activity context, int clientId, String clientName,
                                    String clientKey, Environment environment, String gcmSenderId) {

        return getActivityIntent(context, clientId, clientName, clientKey, environment.getHost(), gcmSenderId);
    }

    /**
     * Grab the calling clients Sypi PlugIn dependent activity intent.
     *
     * @param context  the calling activity
     * @param clientId  unique identifier for this client
     * @param clientName  the client name
     * @param clientKey the client API key
     * @param clientHost (optional) the Sypi host to use in place of the hardcoded value
     * @param gcmSenderId (optional) the gcm sender id to use in place of the hardcoded value
     */
    public Intent getActivityIntent(Activity context, int clientId, String clientName,
                                    String clientKey, String clientHost, String gcmSenderId) {

        // Passes an empty release id, which initialize treats like null and replaces with the
        // default config version. The CLIENT_RELEASE_ID extra stays empty.
        return getActivityIntent(context, clientId, clientName, clientKey, clientHost, gcmSenderId, "");
    }

    /**
     * Starts the default plugin flow.
     */
    public void startDefault() {
        // Clears history before starting, then marks analytics as not prequal.
        resetHistoryService();
        core.getPreFillManager().startDefault();
        Analytics.getInstance().setPrequal(false);
    }

    /**
     * Shows the apply fullscreen interstitial which offers the user an apply button
     */
    public void startApplyInterstitial() {
        startApply(false);
    }

    /**
     * History is reset first, and the interstitial skip is applied only after the apply flow has
     * been started.
     */
    public void startApply(boolean skipInterStitial) {
        resetHistoryService();
        core.getPreFillManager().startApply();

        if (skipInterStitial) {
            core.getCacheManager().skipDefaultInterstitial();
        }
    }

    /**
     * Starts the apply flow in prequal mode.
     */
    public void startApplyPrequal() {
        // The prequal flag is set before the flow starts, and the form opens without the
        // interstitial.
        Analytics.getInstance().setPrequal(true);
        startApply(true);
    }

    /**
     * Show the full apply form.
     */
    public void startApplyForm() {
        startApply(true);
    }

    /**
     * Resets the history settings.
     */
    public void resetHistoryService() {
        core.getCacheManager().resetHistory();
    }

    /**
     * Skips the Fullscreen interstitial for the apply button flow
     */
    public void skipDefaultInterstitial() {
        core.getCacheManager().skipDefaultInterstitial();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        core.onPermissionsResult(requestCode, permissions, grantResults);
    }

    public void logOut() {
        core.expireSession();
    }

    public void setPreFillApplyData(ApplyPreFillData preFillData) {
        core.setPreFillData(preFillData);
    }

    public void setPartnerDataCallback(PartnerDataCallback cb) {
        AccountHolder.setPartnerDataCallback(cb);
    }

    /**
     * Register a SdpCallBack to be used
     *
     * @param cb Callback to use
     */
    public void setSdpCallBack(SdpCallBack cb) {
        core.getPreFillManager().setSdpCallback(cb);
    }

    /**
     * Registers an APPLY callback used to report application approvals.
     *
     * @param cb The callback
     */
    public void setApplyApprovalCallback(SypiApprovalData.Callback cb) {
        ApplyController.setApprovalCallback(cb);
    }

    public void setWillRequestPermissionAutomatically(boolean requestPermission) {
        core.setEnabled(requestPermission);
    }

    /**
     * Performs a prefill
     *
     * @param dataShareId The unique identifier of the DataShare
     * @param cb          A callback that will return a DataShareResponse
     */
    public void preFillWithDataShare(final String dataShareId, final SyfCallback<DataShareResponse> cb) {
        // Throws IllegalStateException unless the config manager reports itself initialized.
        if (!core.getConfigManager().isReady()) {
            throw new IllegalStateException("SynchronyPlugIn.initialize() has not been called");
        }

        core.getPreFillManager().preFillFromDataShare(dataShareId, cb);
    }

    /**
     * Disables plugin logging
     */
    public void disableLogging() {
        SypiLog.setLoggingIsEnabled(false);
    }

    /**
     * enables plugin logging
     */
    public void enableLogging() {
        SypiLog.setLoggingIsEnabled(true);
    }

    /**
     * Tells the plugin that it should hide the close button for the login screen
     */
    public void hideLoginCloseButton() {
        core.getScreenController().setLoginCloseButtonHidden(true);
    }

    public void disablePostNotificationsPermissionRequest() {
        core.setReady(false);
    }

    public void enablePostNotificationsPermissionRequest() {
        core.setReady(true);
    }

    public void onBackPressed() {
        core.getNavigationController().onBackPressed();
    }

    /**
     * Processes a push notification intent.
     */
    public boolean processNotification(Intent i) {
        return core.handlePushIntent(i);
    }

    /**
     * Registers a listener to be called when the config has finished
     * @param cl {@link com.obrito.plugin.SynchronyPlugIn.ConfigListener}
     * @return Result of registration
     */
    public boolean addConfigListener(ConfigListener cl) {
        return core.registerConfigListener(cl);
    }

    /**
     * Removes a listener to be called when the config has finished
     * @param cl {@link com.obrito.plugin.SynchronyPlugIn.ConfigListener} to be Removed
     * @return Result of operation
     */
    public boolean removeConfigListener(ConfigListener cl) {
        return core.removeConfigListener(cl);
    }

    /**
     * Fetches account data asynchronously from Sypi and calls the given callback.
     * @param cb Callback to call when complete.
     * @param ignoreCache Ignore network activity that has occurred already.
     *
     */
    public void fetchSnapshot(SnapshotCallback cb, boolean ignoreCache) {
        core.getSessionManager().fetchSnapshot(cb, ignoreCache);
    }

    /**
     * Fetches data for an user's Sypi account
     * @param cb Account data callback
     * @param ignoreCache Ignore network activity that has occurred already.
     */
    public void fetchAccount(final AccountCallback cb, boolean ignoreCache){
        core.getSessionManager().fetchAccount(cb, ignoreCache);
    }

    /**
     * Fetches offers asynchronously and calls the given callback.
     */
    public void fetchOffers(OffersCallback cb, boolean ignoreCache) {
        core.getScreenFlow().onOffersCallback(cb, ignoreCache);
    }

    /**
     * Fetches rewards data asynchronously from Sypi and calls the given callback.
     * @param cb Callback to call when complete.
     * @param ignoreCache Ignore network activity that has occurred already.
     *
     */
    public void fetchRewards(RewardsCallback cb, boolean ignoreCache) {
        core.getStatementManager().fetchRewards(cb, ignoreCache);
    }
}
