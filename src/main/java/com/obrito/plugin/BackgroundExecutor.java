package com.obrito.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dratara.sdk.utility.UiThreadUtil;

import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The plug-in's background work: a shared thread pool (static methods) and the SDK client that
 * PlugInInitializer builds for one server (base URL, program, partner, environment), which signs
 * and describes the requests sent to it.
 */
public final class BackgroundExecutor {
    public static final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "sypi-background");
        thread.setDaemon(true);
        return thread;
    });

    public static Future<?> execute(Runnable runnable) {
        return pool.submit(runnable);
    }

    public static Future<?> run(Runnable runnable) {
        return execute(runnable);
    }

    /** Runs on the UI thread. */
    public static void post(Runnable runnable) {
        UiThreadUtil.post(runnable);
    }

    public static void cancelTask(Future<?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    public static BackgroundExecutor create(ConnectionKey key) {
        return new BackgroundExecutor(PlugInCore.getOrCreateInstance().getAppContext(), key, key.name, null, null, null);
    }

    public final Context context;
    public final ConnectionKey key;
    public final ClientInfo clientInfo;
    public final HmacSigner signer;
    public final VisitTracker visitManager;
    public final HttpClientFactory configuration;
    public final SdkBackgroundTask backgroundTask;
    public Future<?> task;
    /** A pinned visit id is kept however long the client is idle. */
    public boolean visitPinned;

    BackgroundExecutor(Context context, ConnectionKey key, String programId, String partnerCode,
                       HttpClientFactory configuration, SdkBackgroundTask backgroundTask) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.clientInfo = new ClientInfo(this, key, programId, null);
        HmacSigner hmac = null;
        try {
            hmac = HmacSigner.create(String.valueOf(programId));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        this.signer = hmac;
        this.visitManager = new VisitTracker(this.context, key, key.name);
        this.configuration = configuration != null ? configuration : new HttpClientFactory();
        this.backgroundTask = backgroundTask;
    }

    public Context getContext() {
        return context;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public ClientInfo getDeviceInfo() {
        return clientInfo;
    }

    public HmacSigner getSigner() {
        return signer;
    }

    public VisitTracker getVisitManager() {
        return visitManager;
    }

    public HttpClientFactory getConfiguration() {
        return configuration;
    }

    public RsaEncryptor getCrypto() {
        return RsaEncryptor.getInstance();
    }

    public BackgroundExecutor getSessionSettings() {
        return this;
    }

    public boolean isVisitPinned() {
        return visitPinned;
    }

    public BackgroundExecutor getConnection() {
        return this;
    }

    /** Whether the device has a network connection to reach the server. */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public Future<?> getTask() {
        return task;
    }

    /** Starts a new visit for this client and readies its crypto (which downloads, so not on the UI thread). */
    public void start() {
        visitManager.startNewVisit();
        getCrypto();
    }

    /** Hands this client to its background task (e.g. the push token feature) and runs it. */
    public void finishStart() {
        if (backgroundTask != null) {
            backgroundTask.setGpShopperSdk(this);
            task = execute(() -> backgroundTask.doInBackground());
        }
    }

    public static final class Builder {
        public final Context context;
        public String baseUrl, programId, partnerCode;
        public int environmentId = -1;
        public HttpClientFactory httpConfig;
        public SdkBackgroundTask backgroundTask;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setProgramId(String programId) {
            this.programId = programId;
            return this;
        }

        public Builder setPartnerCode(String partnerCode) {
            this.partnerCode = partnerCode;
            return this;
        }

        public Builder setEnvironmentId(int environmentId) {
            this.environmentId = environmentId;
            return this;
        }

        public Builder useDefaults() {
            this.httpConfig = new HttpClientFactory();
            return this;
        }

        public Builder setHttpConfig(HttpClientFactory httpConfig) {
            this.httpConfig = httpConfig;
            return this;
        }

        /** Checks that the server and client are set. */
        public Builder complete() {
            if (baseUrl == null || programId == null || environmentId == -1) {
                throw new IllegalStateException("Base URL, program and environment are required");
            }
            return this;
        }

        public Builder setSdkBackgroundTask(SdkBackgroundTask backgroundTask) {
            this.backgroundTask = backgroundTask;
            return this;
        }

        public BackgroundExecutor build() {
            ConnectionKey key = new ConnectionKey(environmentId, partnerCode, Build.MODEL, baseUrl);
            return new BackgroundExecutor(context, key, programId, partnerCode, httpConfig, backgroundTask);
        }
    }
}
