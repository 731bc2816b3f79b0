/*
 * Holds the process-wide SDK object. It is a lazily created singleton that builds one instance of
 * each feature manager, wires them together in its constructor and hands them out through getters
 * and many alias getters. Callers get it with getOrCreateInstance and then call init with a
 * context so the initializer can start. Later, terminateSession, expireSession and resetAll clear
 * the managers' per-user state, and listeners registered with the hub are notified. The screen
 * controller is held only weakly and is replaced when createController is given a root view.
 * Static helpers walk context wrappers to find an activity and build asset URLs from a host, a
 * site id and a file name.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.dratara.sdk.pushnotification.GpPushNotification;
import com.dratara.sdk.utility.UiThreadUtil;
import com.welrovex.mobile.android.FraudForceManager;
import com.obrito.plugin.creditscore.CreditScoreLoader;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An object representing an instance of the SDK.
 */
public final class PlugInCore {
    /**
     * Set by getOrCreateInstance. It is public and non-final, so if it is set back to null, the
     * next getOrCreateInstance call builds a fresh instance.
     */
    public static PlugInCore instance;
    /**
     * Boxed tri-state where null and false both mean no override, because isStaticAssetsOverride
     * treats null as false.
     */
    public static Boolean staticAssetsOverride;

    /**
     * Application context, filled by init or setAppContext, or lazily by reflection in
     * getAppContext.
     */
    public Context appContext;
    public boolean ready;
    /**
     * A push notification with a script action, saved by handlePushIntent and taken and cleared by
     * consumePushNotification; writes to it are guarded by this object's monitor.
     */
    public GpPushNotification pendingPushNotification = null;
    public boolean active = false;
    /**
     * Atomic so isEnabled and setEnabled can be called from any thread; it starts true.
     */
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Monitor that guards controllerRef in createController and getOrCreateScreenController.
     */
    public final Object lock = new Object();
    /**
     * Weak, so the singleton does not keep a controller and its views reachable on its own. It
     * starts empty, so get returns null until createController runs.
     */
    public WeakReference<ScreenController> controllerRef = new WeakReference<>(null);

    /**
     * Field initializers run in declaration order before the constructor body, and each manager
     * receives this while the object is still being built. Fields declared later are still null at
     * that point, so a manager's constructor must not reach them.
     */
    public final InteractionTimer sessionTimer = new InteractionTimer(this);
    public final PluginListenerHub listenerRegistry = new PluginListenerHub();
    public final PlugInInitializer configManager = new PlugInInitializer(this);
    public final UserSession sessionManager = new UserSession(this);
    public final PmSessionState pmSessionState = new PmSessionState(this);
    public final ApplyController preFillManager = new ApplyController(this);
    public final NavigationController cacheManager = new NavigationController(this);
    public final ConfigManager2 networkClient = new ConfigManager2(this);
    public final EncryptedIdStore stateStore = new EncryptedIdStore(this);
    public final BannerManager localizer = new BannerManager(this);
    public final OffersCache screenFlow = new OffersCache(this);
    public final AccountHolder loadingState = new AccountHolder(this);
    public final AutoPayManager walletStore = new AutoPayManager(this);
    public final CreditScoreLoader creditScoreManager = new CreditScoreLoader(this);
    public final TransactionManager uiController = new TransactionManager(this);
    public final RewardsManager statementManager = new RewardsManager(this);
    public final FlowState transactionManager = new FlowState(this);
    public final DigitalCardManager exportManager = new DigitalCardManager(this);
    public final CardFreezeState cacheCleaner = new CardFreezeState(this);
    public final RegistrationController intentRouter = new RegistrationController(this);
    public final PasswordResetFlow errorHandler = new PasswordResetFlow(this);
    public final UserIdLookupController imageLoader = new UserIdLookupController(this);
    public final DialogManager dataCleaner = new DialogManager(this);
    public final MetricsTracker pluginConfig = new MetricsTracker(this);
    public final WalletEligibilityManager layoutManager = new WalletEligibilityManager(this);
    /**
     * PendingCounter, ActivityResultDispatcher, StringCollector, FingerprintStore and BooleanFlag
     * are built without a reference back to this core.
     */
    public final PendingCounter consentStore = new PendingCounter();
    public final ActivityResultDispatcher bundleHelper = new ActivityResultDispatcher();
    public final StringCollector menuState = new StringCollector();
    public final EStatementController flowController = new EStatementController(this);
    public final PdfStatementsLoader eventTracker = new PdfStatementsLoader(this);
    public final FingerprintStore sessionCache = new FingerprintStore();
    public final BooleanFlag timerService = new BooleanFlag();

    /**
     * When set, all file manager assets load from a fixed public location.
     */
    public static synchronized boolean isStaticAssetsOverride() {
        // The null check comes first because unboxing a null Boolean would throw; the whole read
        // runs under the class lock.
        return staticAssetsOverride != null && staticAssetsOverride;
    }

    /**
     * Builds the CDN address for a file-manager asset, and the order of checks matters. The static
     * override wins even for empty or absolute names. After that, an empty name yields only the
     * bare CDN root, and any name containing http is returned as is. Otherwise the host picks the
     * subdomain. For example, siteId 12 and logo.png on a non-dev host give the assets subdomain
     * with the path assets/12/logo.png.
     */
    public static String buildAssetUrl(final String host, final int siteId, final String fileName) {
        if (isStaticAssetsOverride()) {
            return String.format(Locale.US, "https://assets.cdn.example/assets/390/%s", fileName);
        }
        if (TextUtils.isEmpty(fileName)) {
            SypiLog.e("sypi", "File Manager Url illegal arguments");
            return "https://assets.cdn.example/";
        }
        // This is a substring test, so a relative name that merely contains http anywhere is also
        // returned unchanged.
        if (fileName.contains("http")) {
            return fileName;
        }

        // The dev check on the host chooses between the files-dev and assets subdomains.
        final String subDomain = SynchronyPlugIn.Environment.isDev(host) ? "files-dev" : "assets";
        // Locale.US keeps the %d site id in ASCII digits whatever the device locale is.
        return String.format(Locale.US, "https://%s.cdn.example/assets/%d/%s", subDomain, siteId, fileName);
    }

    /**
     * Retrieves lazy initialized instance. It will also create an instance of the SDK if one does
     * not exist.
     *
     * @return an instance of SDK
     */
    public static synchronized PlugInCore getOrCreateInstance() {
        // The class-level lock means concurrent first calls build only one instance. UiThreadUtil
        // is initialized before the constructor runs, once per created instance.
        if (instance == null) {
            //Initialize UiThreadUtil
            UiThreadUtil.initialize();
            instance = new PlugInCore();
        }

        return instance;
    }

    /**
     * Runs after every field initializer, so all managers exist here. The initializer gets the
     * listener hub as its callback first, then each manager runs its startup step in this fixed
     * order. Finally the apply controller is added to the hub through addWeakListener so it
     * receives broadcasts.
     */
    public PlugInCore() {
        this.configManager.setCallback(this.listenerRegistry);
        this.cacheManager.loadDependencies();
        this.sessionManager.loadConfig();
        this.stateStore.initialize();
        this.localizer.attach();
        this.transactionManager.captureRequest();
        this.preFillManager.release();
        this.pluginConfig.refreshSession();
        this.layoutManager.release();

        // register listeners
        this.listenerRegistry.addWeakListener(this.preFillManager);
    }

    /**
     * Returns the singleton instance of the SDK.
     *
     * @return returns the {@link PlugInCore} instance
     */
    public static synchronized PlugInCore getInstance() {
        // Same as getOrCreateInstance, so it never returns null and may construct the SDK.
        return getOrCreateInstance();
    }

    /**
     * Searches for an activity in the provided context or one of its context wrappers.
     *
     * @param context can be null
     * @return returns the first {@link Activity} found, or null if there is none
     */
    public static Activity findActivity(final Context context) {
        // Null ends the recursion, including when a wrapper's base context is null.
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Unwraps one layer per call until an Activity or a non-wrapper context is reached. An
        // Application is itself a wrapper, so it is unwrapped to its base context, which is not an
        // Activity, and the result is null.
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Searches for an activity in the provided context or one of its context wrappers.
     *
     * @param context reference to a context
     * @return returns the first {@link Activity} found, otherwise the current plug in activity
     */
    public static Activity findActivityOrDefault(final Context context) {
        // Falls back to the plug-in activity's stored reference when the context chain holds no
        // activity.
        final Activity activity = findActivity(context);
        if (activity != null) {
            return activity;
        }
        return SynchronyPlugInActivity.getReference();
    }

    /**
     * Gets a reference to the current plug in activity/host.
     *
     * @return returns the current plug in activity instance
     */
    public static Activity getActivityReference() {
        return SynchronyPlugInActivity.getReference();
    }

    /**
     * Creates an instance of the SDK theme over the context provided.
     *
     * @param context instance to be wrapped by the theme
     * @return returns the themed instance
     */
    public static Context createThemedContext(final Context context) {
        // Wraps the given context without changing it; views inflated from the result pick up the
        // SDK base theme.
        return new ContextThemeWrapper(context, R.style.sypi_BaseTheme);
    }

    public PdfStatementsLoader getEventTracker() {
        return eventTracker;
    }

    public PasswordResetFlow getErrorHandler() {
        return errorHandler;
    }

    public WalletEligibilityManager getLayoutManager() {
        return layoutManager;
    }

    public RewardsManager getStatementManager() {
        return statementManager;
    }

    public FlowState getTransactionManager() {
        return transactionManager;
    }

    public ConfigManager2 getNetworkClient() {
        return networkClient;
    }

    public PlugInInitializer getConfigManager() {
        return configManager;
    }

    public InteractionTimer getSessionTimer() {
        return sessionTimer;
    }

    public TransactionManager getUiController() {
        return uiController;
    }

    /** The registration flow, whose start creates the profile directly (expedited). */
    public RegistrationController getActivationFlow() {
        return getIntentRouter();
    }

    public RegistrationController getIntentRouter() {
        return intentRouter;
    }

    public UserSession getSessionManager() {
        return sessionManager;
    }

    public StringCollector getMenuState() {
        return menuState;
    }

    /**
     * Returns the status of this SDK instance.
     *
     * @return the status of SDK instance
     */
    public boolean isEnabled() {
        return enabled.get();
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isBlackboxReady() {
        return RootDetector.isRooted();
    }

    /**
     * Runs the logout on a background thread.
     */
    public void logoutInBackground() {
        // The logout runs off the caller's thread, so the network request in performLogout does
        // not block it, and this method returns at once.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                performLogout();
            }
        });
    }

    public ScreenController getOrCreateScreenController() {
        // Returns the weakly held controller if it is still alive; otherwise it returns a
        // controller built with only this core and no root view.
        synchronized (lock) {
            ScreenController ctrl = controllerRef.get();
            if (ctrl == null) {
                ctrl = new ScreenController(this);
            }
            return ctrl;
        }
    }

    /**
     * Notifies the registered listeners of the current login state.
     */
    public void notifySessionState() {
        // Reads the login state at call time and broadcasts it through the hub.
        final boolean loggedIn = this.sessionManager.isLoggedIn();
        this.listenerRegistry.notifyLoginStatusChanged(loggedIn);
    }

    /**
     * Clears per-user data across managers. Unlike terminateSession, it checks no readiness,
     * leaves the timer running, notifies no listeners and sends no logout request.
     */
    public void resetAll() {
        pmSessionState.clearSession();
        uiController.clearCaches();
        creditScoreManager.reset();
        statementManager.reset();
        transactionManager.resetState();
        sessionManager.clearSession();
        localizer.clearBanners();
        screenFlow.reset();
        menuState.clearItems();
        flowController.reset();
        eventTracker.reset();
        cacheCleaner.reset();
    }

    public void refreshConfig() {
        this.configManager.start();
    }

    /**
     * The finally block stops the screen controller even when hiding or the logout request throws.
     * Any Throwable, Errors included, is only logged, so nothing escapes to the background thread.
     */
    public final void performLogout() {
        try {
            getOrCreateScreenController().onHide();
            // This request is built with the task name only, unlike createRequest, which also
            // passes this core.
            new SyfRequest2("logout").executeRequest();
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        } finally {
            getOrCreateScreenController().onStop();
        }
    }

    /**
     * Ends the current session and clears the session data.
     */
    public void terminateSession() {
        // Before configuration is ready, nothing is cleared and no logout request is sent.
        if (!this.configManager.isReady()) {
            return;
        }

        this.sessionTimer.disable();
        // The login state is captured before onLogout runs, so listeners are notified and
        // fingerprints cleared only when a user was logged in beforehand.
        final boolean wasLoggedIn = sessionManager.isLoggedIn();

        // All clearing steps share one try block. A throw skips the remaining steps and is only
        // logged.
        try {
            this.sessionManager.onLogout();
            this.uiController.clearCaches();
            this.statementManager.reset();
            this.flowController.reset();
            this.transactionManager.resetState();
            this.exportManager.clearDigitalCard();
            this.loadingState.reset();
            this.walletStore.reset();
            this.creditScoreManager.reset();
            this.menuState.clearItems();
            this.eventTracker.reset();
            this.cacheCleaner.reset();
            this.timerService.reset();

            this.dataCleaner.dismissDialogs();

            this.networkClient.getStyles().release();

            getOrCreateScreenController().refresh();

            // ping listeners for new session state
            if (wasLoggedIn) {
                // Runs only when a user was logged in before teardown, and the stored fingerprint
                // data is cleared in the same case.
                notifySessionState();
                this.sessionCache.clearAll();
            }

            getOrCreateScreenController().cancelPendingMessage();

            // LOG_OUT is broadcast even when no user was logged in.
            dispatchEvent(EventListener.EventType2.LOG_OUT);

        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        }
        // Sits outside the try, so the server logout is queued even when a clearing step threw.
        logoutInBackground();
    }

    /**
     * Ends the session if the user is logged in and nothing is pending.
     */
    public void expireSession() {
        // Skipped while the pending counter reports outstanding items or when no user is logged
        // in.
        if (this.sessionManager.isLoggedIn() && !this.consentStore.hasPending()) {
            terminateSession();
            // Runs even if terminateSession returned early because configuration was not ready, so
            // credentials can be cleared without any teardown.
            this.sessionManager.clearStoredCredentials();
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public MetricsTracker getPluginConfig() {
        return pluginConfig;
    }

    public Context getAppContext() {
        // Fallback for when neither init nor setAppContext was called:
        // ActivityThread.currentApplication is called by reflection to get the running
        // Application. A failure is logged and null is returned. A null result leaves appContext
        // null, so the lookup is tried again on the next call.
        if (appContext == null) {
            try {
                Class aThread = Class.forName("android.app.ActivityThread");
                Method m = aThread.getMethod("currentApplication");
                final Object result = m.invoke(null);
                appContext = (Application) result;
            } catch (Throwable e) {
                SypiLog.logStackTrace(e);
            }
        }
        return appContext;
    }

    public void setAppContext(final Context context) {
        if (context != null) {
            // Stores the application context rather than the given one, so a passed activity is
            // not retained; a null context is ignored.
            appContext = context.getApplicationContext();
        }
    }

    public boolean removeConfigListener(final SynchronyPlugIn.ConfigListener listener) {
        return this.listenerRegistry.removeConfigListener(listener);
    }

    public boolean registerConfigListener(final SynchronyPlugIn.ConfigListener listener) {
        return this.listenerRegistry.addConfigListener(listener);
    }

    public void init(final Context context, final int siteId, final String firstOption, final String secondOption,
                     final String thirdOption, final String fourthOption) {
        // Throws on a null context before anything is stored. The site id and four option strings
        // go to the initializer unchanged.
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        appContext = context.getApplicationContext();
        this.configManager.initialize(context, siteId, firstOption, secondOption, thirdOption, fourthOption);
    }

    public void setEnabled(final boolean enable) {
        enabled.set(enable);
    }

    /**
     * Adds listener into the registry.
     * This means subscribers can
     * be notified of session changes, errors, and other changes within the SDK.
     *
     * @param listener instance to be added
     */
    public void dispatchEvent(final EventListener listener) {
        // This overload registers the listener with the hub; the EventType2 overload below is the
        // one that broadcasts.
        this.listenerRegistry.addWeakListener(listener);
    }

    /**
     * Dispatches an event to the set of listeners.
     *
     * @param event instance to be dispatched
     */
    public void dispatchEvent(final EventListener.EventType2 event) {
        this.listenerRegistry.broadcastEvent(event);
    }

    public ApplyPreFillData getPreFillData() {
        return this.preFillManager.getPreFillData();
    }

    public void setPreFillData(final ApplyPreFillData data) {
        this.preFillManager.setPreFillData(data);
    }

    public ApplyController getPreFillManager() {
        return this.preFillManager;
    }

    public AutoPayManager getWalletStore() {
        return walletStore;
    }

    public BannerManager getLocalizer() {
        return localizer;
    }

    public CreditScoreLoader getCreditScoreManager() {
        return creditScoreManager;
    }

    public DialogManager getDataCleaner() {
        return dataCleaner;
    }

    public DigitalCardManager getExportManager() {
        return this.exportManager;
    }

    public FingerprintStore getSessionCache() {
        return this.sessionCache;
    }

    public EncryptedIdStore getStateStore() {
        return this.stateStore;
    }

    public EStatementController getFlowController() {
        return this.flowController;
    }

    public BooleanFlag getTimerService() {
        return this.timerService;
    }

    public String getBlackboxData() {
        // Passes the application context to the imported manager's getBlackbox, and that context
        // may be null if the reflective lookup failed.
        return FraudForceManager.INSTANCE.getBlackbox(getAppContext());
    }

    public CardFreezeState getCacheCleaner() {
        return this.cacheCleaner;
    }

    public BackgroundExecutor getDispatcher() {
        // The background executor comes from the initializer.
        return configManager.getSdkClient();
    }

    public NavigationController getCacheManager() {
        return cacheManager;
    }

    public PendingCounter getConsentStore() {
        return this.consentStore;
    }

    public PmSessionState getPmSessionState() {
        return pmSessionState;
    }

    public UserIdLookupController getImageLoader() {
        return this.imageLoader;
    }

    public OffersCache getScreenFlow() {
        return screenFlow;
    }

    public ActivityResultDispatcher getBundleHelper() {
        return this.bundleHelper;
    }

    public SyfRequest2 createRequest(final String task) {
        return new SyfRequest2(this, task);
    }

    public AccountHolder getLoadingState() {
        return loadingState;
    }

    public void runOnUiThread(final Runnable runnable) {
        UiThreadUtil.post(runnable);
    }

    public void postBackground(final Runnable runnable) {
        BackgroundExecutor.execute(runnable);
    }

    public void onPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // One permission result goes to three handlers in turn: the plug-in activity's helper, the
        // generic permission handler, and the notification-permission handler along with this
        // core.
        SynchronyPlugInActivity.getHelper().handlePermissionResult(requestCode, permissions, grantResults);
        PermissionResultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NotificationPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public String localize(String id) {
        return localizer.getCardArtUrl(id);
    }

    public String getAssetUrl(final String file) {
        // Uses the initializer's environment id as the site id.
        return getAssetUrlFor(this.configManager.getEnvironmentId(), file);
    }

    public static String getAssetUrlFor(final int siteId, final String fileName) {
        // Static, so it reads the custom host from the singleton, creating the singleton if
        // needed.
        final String host = getOrCreateInstance().getConfigManager().getCustomHost();
        return buildAssetUrl(host, siteId, fileName);
    }

    public boolean handlePushIntent(final Intent intent) {
        SypiLog.d("PN", "Logging intent enqueueNotification " + SypiLog.logIntentData(intent));
        // Only a parcelable extra under KEY_SCRIPT_ACTION that reports a script action is kept. A
        // later intent replaces an unconsumed one, and the return value says whether one was kept.
        GpPushNotification notification = intent.getParcelableExtra("KEY_SCRIPT_ACTION");
        if (notification != null && notification.hasScriptAction()) {
            SypiLog.d("", "Processing push notification");
            synchronized (PlugInCore.this) {
                pendingPushNotification = notification;
            }
            return true;
        } else {
            SypiLog.d("", "No Push notification found in intent");
            return false;
        }
    }

    public GpPushNotification consumePushNotification() {
        // Returns the pending notification and clears it, so each one is handed out at most once;
        // it returns null when none is pending.
        GpPushNotification notification = pendingPushNotification;
        synchronized (PlugInCore.this) {
            pendingPushNotification = null;
        }
        return notification;
    }

    public ScreenController createController(final ViewGroup root) {
        // Rejects a null root. The new controller is registered as an event listener, then becomes
        // the weakly held current controller, replacing any earlier one.
        if (root == null) {
            throw new IllegalArgumentException("Sypi root view can not be null");
        }

        final ScreenController controller = new ScreenController(root, this);
        dispatchEvent(controller);
        synchronized (lock) {
            controllerRef = new WeakReference<>(controller);
        }

        return controller;
    }

    // The names the screens use for the parts above.

    /** The navigator: the live screen controller (see ScreenController). */
    public ScreenController getNavigator() {
        return getOrCreateScreenController();
    }

    /**
     * This alias and the other ScreenController getters down to navigator all return
     * getNavigator's result.
     */
    public ScreenController getScreenController() {
        return getNavigator();
    }

    public ScreenController screenController() {
        return getNavigator();
    }

    public ScreenController getNavigationController() {
        return getNavigator();
    }

    public ScreenController getNavigationManager() {
        return getNavigator();
    }

    public ScreenController getScreenNavigator() {
        return getNavigator();
    }

    public ScreenController getScreens() {
        return getNavigator();
    }

    public ScreenController getScreenManager() {
        return getNavigator();
    }

    public ScreenController getRouter() {
        return getNavigator();
    }

    public ScreenController getViewController() {
        return getNavigator();
    }

    public ScreenController getViewControl() {
        return getNavigator();
    }

    public ScreenController getActivityHost() {
        return getNavigator();
    }

    public ScreenController getController() {
        return getNavigator();
    }

    public ScreenController getModalContainer() {
        return getNavigator();
    }

    /** The back press of the plug-in's activity goes to the navigator. */
    public ScreenController getOverlayState() {
        return getNavigator();
    }

    public ProgressViewController getProgress() {
        // Taken from whichever controller getNavigator returns, which may be a newly built one.
        return getNavigator().progressHandler;
    }

    public ProgressViewController getLoadingIndicator() {
        return getProgress();
    }

    public ProgressViewController loadingController() {
        return getProgress();
    }

    public NavigationController getNavigationHistory() {
        return cacheManager;
    }

    public ConfigManager2 getStyleService() {
        return networkClient;
    }

    public ConfigManager2 getNetworstyleClient() {
        return networkClient;
    }

    public MetricsTracker getAnalytics() {
        return pluginConfig;
    }

    public MetricsTracker getAnalyticsService() {
        return pluginConfig;
    }

    public MetricsTracker getAnalyticsManager() {
        return pluginConfig;
    }

    public MetricsTracker pluginConfig() {
        return pluginConfig;
    }

    public AccountHolder getAccountService() {
        return loadingState;
    }

    public CardFreezeState getAccountStatus() {
        return cacheCleaner;
    }

    public CardFreezeState getCardFreezeService() {
        return cacheCleaner;
    }

    public DigitalCardManager getDigitalCardService() {
        return exportManager;
    }

    public DigitalCardManager cardStore() {
        return exportManager;
    }

    public TransactionManager getTransactionService() {
        return uiController;
    }

    public PdfStatementsLoader getPdfStatementsService() {
        return eventTracker;
    }

    public EStatementController getEStatementService() {
        return flowController;
    }

    public RewardsManager getRewardsManagerOrNull() {
        return statementManager;
    }

    public ApplyController getApplyController() {
        return preFillManager;
    }

    public ApplyController getApplySrvc() {
        return preFillManager;
    }

    public BannerManager getBannerService() {
        return localizer;
    }

    public WalletEligibilityManager getPayfoneService() {
        return layoutManager;
    }

    public UserIdLookupController getUserIdLookup() {
        return imageLoader;
    }

    public StringCollector getVerificationService() {
        return menuState;
    }

    public DialogManager getDialogHost() {
        return dataCleaner;
    }

    public DialogManager getDialogManager() {
        return dataCleaner;
    }

    public ActivityResultDispatcher getResultDispatcher() {
        return bundleHelper;
    }

    public static Activity getActivity() {
        return getActivityReference();
    }

    public static Context getContext() {
        return getOrCreateInstance().getAppContext();
    }

    public SyfRequest2 newRequest(final String task) {
        return createRequest(task);
    }

    /** Sends a request in the background, without waiting for its answer. */
    public void sendRequest(final ApiRequest request) {
        // request::send captures this request object. The method returns before send executes on
        // the background executor.
        postBackground(request::send);
    }

    public void submit(final ApiRequest request) {
        sendRequest(request);
    }

    public void runInBackground(final Runnable runnable) {
        postBackground(runnable);
    }

    public void addSessionListener(final EventListener listener) {
        // Registers the listener rather than broadcasting, because it calls the listener overload
        // of dispatchEvent.
        dispatchEvent(listener);
    }

    public void addEventListener(final EventListener listener) {
        dispatchEvent(listener);
    }

    public void registerListener(final EventListener listener) {
        dispatchEvent(listener);
    }

    public ScreenController navigator() {
        return getNavigator();
    }
}
