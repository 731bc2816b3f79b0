/*
 * Starts the plug-in: it records the environment settings, builds the background SDK client and
 * runs initialization on a background thread. initialize calls prepareSession, which claims the
 * static initializing flag, asks hasConfigChanged whether anything differs, resets app state and
 * builds the client. If that succeeds, initTask runs performInit, retries it once on failure, then
 * marks the plug-in ready, clears initializing and notifies listeners. start repeats this with the
 * stored settings. The configuration fields are guarded by the instance lock, while ready and
 * initializing are atomic flags that isReady combines.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.security.ProviderInstaller;
import com.dratara.sdk.fcm.FirebaseFeature;
import com.dratara.sdk.utility.UiThreadUtil;
import com.welrovex.mobile.android.FraudForceManager;
import com.obrito.plugin.utility.SypiLog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlugInInitializer {

    public Context appContext = null;

    /**
     * These are set together under the lock in prepareSession and cleared by reset; a null
     * programId or baseUrl, or environmentId -1, means no configuration yet.
     */
    public String baseUrl, partnerCode, programId, sessionKey, pushToken, customHost;
    public int environmentId = -1;

    /**
     * Cleared while initializing and set by initTask when it finishes, whether or not it
     * succeeded.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final PlugInCore app;

    /**
     * Static, so only one initialization runs across all instances; compareAndSet claims it, and
     * initTask or handleError releases it.
     */
    public static final AtomicBoolean initializing = new AtomicBoolean(false);
    public BackgroundExecutor sdkClient;
    public EncryptedIdStore session;
    public PluginListenerHub callback;
    public BannerManager syncManager;

    public PlugInInitializer(PlugInCore context) {
        if (context != null) {
            this.app = context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Must be called before initialize, because buildClient uses session, scheduleRefresh uses
     * syncManager and the init paths notify callback.
     */
    public void setCallback(PluginListenerHub callback) {
        this.callback = callback;
        this.session = app.getStateStore();
        this.syncManager = app.getLocalizer();
    }


    public final boolean prepareSession(Context context,
                                   int environmentId,
                                   String partnerCode,
                                   String programId,
                                   String customHost,
                                   String pToken) throws IOException, GeneralSecurityException {

        UiThreadUtil.initialize();
        ImageLoader.initScreenSize();

        // If an initialization is already running, this returns false and changes nothing.
        if (!initializing.compareAndSet(false, true)) {
            return false;
        }

        // With no custom host the default host is used, and customHost stays null so getCustomHost
        // reports no override.
        String webHost = (customHost == null) ? "sdk-host.example" : customHost;
        WebUrl webUrl = new WebUrl(webHost);

        // If the settings are unchanged, the flag is released and false is returned, so initialize
        // does not queue initTask again.
        if (!hasConfigChanged(programId, webUrl.toString(), environmentId)) {
            initializing.set(false); // allows another call to initialize
            return false;
        }

        try {

            app.getScreens().onHide();
            ready.set(false);

            app.resetAll();

            synchronized (this) {
                this.baseUrl = webUrl.toString();
                this.customHost = (customHost == null) ? null : webUrl.getHost();
                this.environmentId = environmentId;
                this.partnerCode = partnerCode;
                this.programId = programId;
                this.pushToken = pToken;
                // Storing the app version means the same settings under a new version still count
                // as a change in hasConfigChanged.
                this.sessionKey = app.getNetworkClient().getAppVersion();
            }

            this.appContext = context.getApplicationContext();

            FraudForceManager.INSTANCE.initialize(appContext);

            buildClient(pToken);

            return true;
        } catch (Throwable t) {
            app.getScreens().onStop();
            throw t;
        }
    }

    public final synchronized void reset() {
        this.baseUrl = null;
        this.environmentId = -1;
        this.partnerCode = null;
        this.programId = null;
        this.sessionKey = null;
    }

    /**
     * Reports failure by returning false, never by throwing. The environment id is saved to
     * preferences only after fetchConfig and finishStart succeed, and hasConfigChanged later
     * compares against that saved id.
     */
    public final boolean performInit() {
        try {

            ProviderInstaller.installIfNeeded(app.getAppContext());


            sdkClient.start();

            if (!sdkClient.getConnection().isConnected()) {
                // With no connection there is no device id or config fetch; initTask will retry
                // once.
                return false;
            }

            SypiLog.i("", "Device id: " + sdkClient.getDeviceInfo().getDeviceId());

            app.getNetworkClient().fetchConfig();

            sdkClient.finishStart();

            SharedPreferences.Editor e = PrefsStore.edit2();

            synchronized (this) {
                e.putInt("sypi.jqdhz.ctid", environmentId);
            }
            e.apply();
            app.sessionTimer.start();

            scheduleRefresh();

            return true;

        } catch (Throwable t) {
            SypiLog.e("sypi", t.getMessage());
            SypiLog.logStackTrace(t);

            return false;
        }
    }

    public synchronized int getEnvironmentId()
    {
        return environmentId;
    }

    public synchronized String getPushToken()
    {
        return pushToken;
    }

    public BackgroundExecutor getSdkClient()
    {
        return sdkClient;
    }

    /** The host the plug-in was started against. */
    public synchronized String getEnvironment() {
        return baseUrl == null ? null : new WebUrl(baseUrl).getHost();
    }

    public synchronized String getCustomHost()
    {
        return customHost;
    }

    /**
     * True only when an initialization has finished and no new one is running.
     */
    public boolean isReady() {
        return ready.get() && !initializing.get();
    }

    public boolean isInitializing() {
        return initializing.get();
    }

    public void start() {
        // If initialize has not stored the settings yet, this only logs and returns.
        if (TextUtils.isEmpty(programId) || TextUtils.isEmpty(baseUrl) || environmentId == -1) {
            SypiLog.e("", "SynchronyPlugIn.initialize has not been called.");
            return;
        }

        try {

            if (!initializing.compareAndSet(false, true)) {
                return;
            }

            ready.set(false);

            // Rebuilds the client before queuing initTask, which runs performInit on it.
            restart();


            BackgroundExecutor.execute(initTask);
        } catch (Throwable t) {
            handleError(t);
        }
    }

    /**
     * Returns whether a banner refresh was queued; refreshTask checks needsFetch again on its own
     * thread.
     */
    public boolean scheduleRefresh()
    {
        if (syncManager.needsFetch()) {
            BackgroundExecutor.execute(refreshTask);
            return true;
        }
        return false;
    }

    public final Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // rc stays false if performInit throws, so listeners are told it failed.
            boolean rc = false;

            try {

                rc = performInit();
                if (!rc)
                {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e)
                    {
                        SypiLog.d("", "Sypi Init Failed. catch InterruptedException :: " + e);
                    }
                    SypiLog.d("","Sypi Init Failed. Retrying");
                    // Rebuilds the client from the stored settings before the single retry; a
                    // second failure is reported and not retried.
                    restart();
                    rc = performInit();
                }
            } catch (Throwable caught)
            {
                SypiLog.logStackTrace(caught);
            } finally {
                ready.set(true);
                initializing.set(false);
                app.dispatchEvent(EventListener.EventType2.INITIALIZE);
                app.getScreens().onStop();
                callback.notifyPluginInitializeComplete(rc);
            }
        }
    };

    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!syncManager.needsFetch()) {
                return;
            }
            syncManager.refreshBanners();
        }
    };

    public void initialize(Context context,
                    int environmentId,
                    String partnerCode,
                    String programId,
                    String customHost,
                    String pushToken) {
        try {
            if (prepareSession(context, environmentId, partnerCode, programId, customHost, pushToken)) {

                BackgroundExecutor.execute(initTask);
            }

        } catch (Throwable t) {
            // An error in prepareSession reports failure and clears the stored settings, so the
            // next initialize counts as a change.
            handleError(t);
            reset();
        }
    }

    /**
     * Returns true when the plug-in must start again. With no current configuration, preferences
     * and the session cache are wiped only if the saved environment id differs, and a missing
     * saved id defaults to Integer.MIN_VALUE. With a configuration, the same program id, base URL
     * (ignoring case), environment id and app version return false. Any other case clears
     * preferences, disables the cache, releases an active client and dispatches NEW_ENVIRONMENT.
     * Consent is cleared on every path that returns true.
     */
    public final boolean hasConfigChanged(String programId, String baseUrl, int environmentId) {
        synchronized (this) {
            if (this.programId == null || this.baseUrl == null || this.environmentId == -1) {
                if (null != app.getAppContext()) {
                    SharedPreferences prefs = PrefsStore.get();

                    // force reset initial state if environment has changed
                    int oldEnvironmentId = prefs.getInt("sypi.jqdhz.ctid", Integer.MIN_VALUE);
                    if (oldEnvironmentId != environmentId) {
                        prefs.edit().clear().apply();
                        app.getSessionCache().clearAll();
                    }
                }
                app.getConsentStore().clear();
                return true;
            }

            if (this.programId.equals(programId) && this.baseUrl.equalsIgnoreCase(baseUrl) && this.environmentId == environmentId && this.sessionKey.equals(app.getNetworkClient().getAppVersion())) {
                return false;
            }
        }

        PrefsStore.get().edit().clear().apply();

        // is client active?
        if (sdkClient != null) {
            app.getCacheManager().setEnabled(false);
            releaseClient();
        }

        app.getConsentStore().clear();
        app.dispatchEvent(EventListener.EventType2.NEW_ENVIRONMENT);

        return true;
    }

    /**
     * Builds the FCM feature by reflection; any failure is logged and null is returned, so the
     * client is built without it.
     */
    public static SdkBackgroundTask createFirebaseFeature(String token)
    {
        SdkBackgroundTask feature = null;

        try {
            Constructor<FirebaseFeature> construct = FirebaseFeature.class.getConstructor(String.class);
            feature = construct.newInstance(token);


        } catch (Throwable caught)
        {
            SypiLog.logStackTrace(caught);
            SypiLog.i("", "Example Finance Firebase Cloud Messaging Feature Disabled");
        }

        return feature;
    }

    /**
     * Clears app state and rebuilds the client with the current push token, read under the lock.
     */
    public final void restart() throws GeneralSecurityException
    {
        app.resetAll();
        releaseClient();
        String token;
        synchronized (this)
        {
            token = pushToken;
        }
        buildClient(token);
    }

    /**
     * Copies the configuration under the lock so the builder gets one consistent set. The FCM
     * feature is attached only when it was created and the token is not empty. session.initialize
     * runs once the client exists.
     */
    public final void buildClient(String pToken) throws GeneralSecurityException
    {

        BackgroundExecutor.Builder builder = new BackgroundExecutor.Builder(app.getAppContext());

        synchronized (this) {
            builder.setBaseUrl(baseUrl)
                    .setProgramId(programId)
                    .setPartnerCode(partnerCode)
                    .setEnvironmentId(environmentId);
        }

        builder.useDefaults()
                .setHttpConfig(ClientProvider.getInstance().createHttpConfig())
                .complete();

        // FCM feature only if we have a push token
        SdkBackgroundTask feature = createFirebaseFeature(pToken);
        if (null != feature && !TextUtils.isEmpty(pToken))
        {
            builder.setSdkBackgroundTask(feature);
        }

        sdkClient = builder.build();
        session.initialize();
    }

    /**
     * Cancels the client's background task and drops the reference; does nothing if there is no
     * client.
     */
    public final void releaseClient()
    {
        if (sdkClient != null)
        {
            BackgroundExecutor.cancelTask(sdkClient.getTask());

            sdkClient = null;
        }
    }

    /**
     * Releases the initializing flag and reports failure, as initTask's finally block does, but
     * leaves ready unchanged.
     */
    public final void handleError(Throwable t) {
        SypiLog.e("sypi", t.getMessage());
        SypiLog.logStackTrace(t);


        initializing.set(false);

        callback.notifyPluginInitializeComplete(false);

        app.dispatchEvent(EventListener.EventType2.INITIALIZE);

    }

}
