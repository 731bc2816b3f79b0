/*
 * Hosts the plug-in's screens in one portrait activity that shares the PlugInCore session.
 * onCreate gets the session and registers fragment callbacks so SessionAware fragments receive it.
 * It retries initialization once if needed, then builds the ScreenController inside the
 * sypiPluginContent container. Back presses from the platform dispatcher (API 34 and up) or the
 * AndroidX dispatcher both go to handleBack, which closes an open overlay before popping fragments
 * or finishing. Static weak references guarded by one lock let other code reach the current
 * activity and a LocationService without keeping them alive, while lifecycle callbacks toggle the
 * session's active flag, connect and stop location work, and pass activity and permission results
 * to the session.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welrovex.mobile.android.FraudForceManager;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function8;

public class SynchronyPlugInActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult and onActivityResult; only SMS_CONSENT_REQUEST gets
     * extra handling in this class.
     */
    public static final int CREATE_WALLET = 100;
    public static final int PUSH_CARD_TO_WALLET = 200;
    public static final int SMS_CONSENT_REQUEST = 300;

    /**
     * Guards helperRef in getHelper and attachActivity, so reading and replacing the reference
     * happen as one step.
     */
    public static final Object lock = new Object();
    @NonNull
    public static WeakReference<LocationService> helperRef = new WeakReference<>(null);
    /**
     * Replaced with the newest instance in onCreate; being weak, it lets a destroyed activity be
     * collected, so getReference may return null.
     */
    @NonNull
    public static WeakReference<AppCompatActivity> activityRef = new WeakReference<>(null);
    /**
     * Static, so it outlives a single activity instance: once one retry has run, a later onCreate
     * that still finds initialization neither in progress nor ready throws instead of retrying.
     */
    public static boolean hasRetriedInitialization = false;
    /** Whether an SMS consent request is waiting for its activity result.
     * <p>The awaiting state runs from {@link #startActivityForResult} to {@link #onActivityResult}. */
    public boolean awaitingSmsConsent = false;

    /**
     * Set in onCreate from PlugInCore.getOrCreateInstance; the lifecycle methods below dereference
     * it and so assume onCreate has run.
     */
    public PlugInCore session;
    public ScreenController pluginView;
    /**
     * Created only below API 34 and null otherwise, which handleBack checks before disabling it.
     */
    public OnBackPressedCallback backPressedCallback;
    public FragmentManager fragmentManager;
    /**
     * Registered recursively in onCreate before super.onCreate, so fragments restored there, child
     * fragments included, get the session before they attach.
     */
    public final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentPreAttached(@NonNull FragmentManager manager, @NonNull Fragment fragment, @NonNull Context context) {
            if (fragment instanceof SessionAware) {
                ((SessionAware) fragment).attach(session);
            }
        }
    };

    /**
     * When helperRef is empty or its referent was collected, this returns a new LocationService
     * that is not stored, so each such call yields a separate instance.
     */
    @NonNull
    public static LocationService getHelper() {
        synchronized (lock) {
            LocationService helper = helperRef.get();
            if (helper != null) {
                return helper;
            } else {
                return new LocationService();
            }
        }
    }

    @Nullable
    public static AppCompatActivity getReference() {
        return activityRef.get();
    }

    /**
     * An open overlay consumes the press by closing. Otherwise, if the overlay allows back, an
     * empty back stack runs the default back handling and a non-empty one pops the top entry
     * synchronously; if neither holds, the press is swallowed. Below API 34 the AndroidX callback
     * is disabled first, because super.onBackPressed dispatches to enabled callbacks and would
     * call handleBack again.
     */
    public final void handleBack() {
        if (session.getOverlayState().isOpen()) {
            session.getOverlayState().close();
        } else if (session.getOverlayState().isOpen() || session.getOverlayState().allowsBack()) {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && backPressedCallback != null) {
                    backPressedCallback.setEnabled(false);
                }
                super.onBackPressed();
            } else {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    /**
     * Runs on every onResume and passes the KEY_SCRIPT_ACTION extra of the current intent to the
     * controller, even when it is null.
     */
    public final void dispatchScriptAction() {
        Intent intent = getIntent();
        Processable action = intent != null
                ? intent.getParcelableExtra("KEY_SCRIPT_ACTION")
                : null;
        pluginView.showMessage(action);
    }

    /**
     * Both paths end in handleBack; the AndroidX callback is bound to this activity's lifecycle,
     * so it is removed when the activity is destroyed.
     */
    public final void registerBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            handleBack();
                        }
                    });
        } else {
            backPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBack();
                }
            };
            getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        }
    }

    public final void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The session's result dispatcher sees every result; an SMS consent result then clears the
     * flag so startActivityForResult accepts the next request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.session.getResultDispatcher().dispatchActivityResult(requestCode, resultCode, data);
        if (SMS_CONSENT_REQUEST == requestCode) {
            awaitingSmsConsent = false;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * When a configuration change reaches this instance, display metrics are reloaded and dark
     * mode is recomputed from the new uiMode.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ImageLoader.loadDisplayMetrics();
        applyUiMode(getResources(), session.getNetworkClient());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.session = PlugInCore.getOrCreateInstance();
        this.fragmentManager = getSupportFragmentManager();
        fragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, /* recursive */ true);
        super.onCreate(savedInstanceState);
        setTitle(" ");
        // Set only after super.onCreate; from here getReference returns this instance.
        activityRef = new WeakReference<>(this);
        registerBackCallback();
        ImageLoader.ensureScreenSize();
        Configuration config = this.getResources().getConfiguration();
        clampFontScale(config);
        applyUiMode(getResources(), session.getNetworkClient());
        lockPortrait();

        // pad the content by the status and navigation bars
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @NonNull @Override
            public WindowInsets onApplyWindowInsets(@NonNull View view, @NonNull WindowInsets insets) {
                // Below API 30 no padding is applied, but the insets are still consumed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    view.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
                }
                return insets.consumeSystemWindowInsets();
            }
        });

        PlugInInitializer configManager = session.getConfigManager();
        // The first time this holds, the intent's ClientInitData is dispatched into initialize;
        // any later time, the exception is thrown.
        if (!configManager.isInitializing() && !configManager.isReady()) {
            if (hasRetriedInitialization) {
                throw new IllegalStateException("SynchronyPlugIn.initialize() has not been called");
            } else {
                // retry the initialization once with the data carried by the intent
                ClientInitData.fromIntent(getIntent()).dispatch(this,
                        (Function8<Context, Integer, String, String, String, String, Object, String, Unit>) (context, version, mockEndpoint, deviceId, plan, affinity, callbackLegacy, errorLegacy) -> {
                    SynchronyPlugIn.getInstance().initialize(context, version, mockEndpoint, deviceId, plan, affinity, (String) callbackLegacy, errorLegacy);
                    return Unit.INSTANCE;
                });
                // Set after dispatch returns, so it stays false if dispatch throws.
                hasRetriedInitialization = true;
                SypiLog.d("", "Plugin has completed hasRetriedInitialization :: " + hasRetriedInitialization);
            }
        }

        // get the view and bind it to this class
        setContentView(R.layout.sypi_syf_activity);
        ViewGroup container = findViewById(R.id.sypiPluginContent);
        // pluginView must be set here because onPause and onResume use it.
        pluginView = this.session.createController(container);
        pluginView.saveState(getSavedStateRegistry());
        this.session.getDataCleaner().bind(fragmentManager);

        // The application context is stored rather than the activity, so the session does not hold
        // this instance.
        if (null == this.session.getAppContext()) {
            this.session.setAppContext(this.getApplicationContext());
        }
        Context context = this.session.getAppContext();
        if (null != context) {
            // The fraud refresh, soft-input mode, attachActivity and redelivering the intent all
            // run only when canUseGooglePlay passes.
            if (ViewAccessibility.canUseGooglePlay(this)) {
                try {
                    // Any Throwable from this refresh is caught so it cannot abort onCreate.
                    FraudForceManager.INSTANCE.refresh(context);
                } catch (Throwable error) {
                    // ignored
                }
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                attachActivity(this);
                onNewIntent(getIntent());
            }
        }
    }

    @Override
    public void onDestroy() {
        fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        // During a configuration change the session stays active for the recreated instance;
        // otherwise terminateSession ends it.
        if (isChangingConfigurations()) {
            this.session.setActive(true);
        } else {
            // this is a terminating Activity..
            ScreenController controller = this.session.getScreenController();
            controller.canGoBack();
            this.session.terminateSession();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        // A null intent keeps the previous one, so getIntent keeps returning the last non-null
        // intent.
        if (intent != null) {
            setIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pluginView.detach();
        this.session.setActive(false);

        // Location updates stop only under the same canUseGooglePlay check that gates connecting
        // in onResume.
        if (!ViewAccessibility.canUseGooglePlay(this)) {
            return;
        }
        getHelper().stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The session handles permission results before the superclass sees them.
        this.session.onPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.dispatchScriptAction();
        if (!ViewAccessibility.canUseGooglePlay(this)) {
            return;
        }
        // No location connection while the network client reports the Android upgrade flag.
        if (ForcedUpgradeManager.isAndroidUpgradeFlagSet(session.getNetworkClient())) {
            return;
        }
        getHelper().connectClient();
    }

    @Override
    public void onStop() {
        // Disconnects without the canUseGooglePlay check, through getHelper.
        getHelper().disconnectClient();
        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // SMS consent requests are dropped while the menu state is disabled or while one is
        // already pending; every other request code goes straight to the superclass. Example: two
        // SMS requests in a row start only the first until onActivityResult clears the flag.
        boolean canGoBack = session.getMenuState().isEnabled();
        if (SMS_CONSENT_REQUEST == requestCode) {
            if (!canGoBack) {
                return;
            }
            // only one SMS consent request at a time
            if (!awaitingSmsConsent) {
                awaitingSmsConsent = true;
            } else {
                return;
            }
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * On first use, creates and stores a LocationService for the activity; later calls point the
     * existing one at the new activity.
     */
    public static void attachActivity(@NonNull Activity activity) {
        synchronized (lock) {
            LocationService helper = helperRef.get();
            if (null == helper) {
                LocationService locationService = new LocationService(activity);
                helperRef = new WeakReference<>(locationService);
            } else {
                helper.setActivity(activity);
            }
        }
    }

    // dark mode follows the night mode of the configuration
    public static void applyUiMode(@NonNull Resources resources, ConfigManager2 contentManager) {
        // Masking keeps only the night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // turn dark mode off.
        boolean enable = Configuration.UI_MODE_NIGHT_YES == (Configuration.UI_MODE_NIGHT_MASK & resources.getConfiguration().uiMode);
        contentManager.setDarkMode(enable);
    }

    /**
     * The configuration is changed in place; onCreate passes the resources' own one. Example: a
     * font scale of 1.5 becomes 1.3, and with density 3.0, scaledDensity becomes 3.9 before the
     * base context's resources are updated. Scales at or below 1.3 change nothing.
     */
    public void clampFontScale(@NonNull Configuration config) {
        // caps the font scale at 1.3
        if (config.fontScale > 1.3f) {
            config.fontScale = 1.3f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(config, metrics);
        }
    }

}
