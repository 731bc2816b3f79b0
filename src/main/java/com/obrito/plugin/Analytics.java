package com.obrito.plugin;

/**
 * How the plug-in was entered (from the host app or its apply interstitial) and the apply modes
 * the analytics and requests report: express apply, prequal, and the server's mock responses.
 */
public final class Analytics {
    public enum AnalyticsAppType {
        HOST_APP,
        APPLY_INTERSTITIAL
    }

    public static final Analytics instance = new Analytics();

    public AnalyticsAppType appType = AnalyticsAppType.HOST_APP;
    public boolean expressApply;
    public boolean expressPending;
    /** Set only for a test environment: prequal requests then ask the server for its mock answers. */
    public boolean mock;

    public static Analytics getInstance() {
        return instance;
    }

    public synchronized AnalyticsAppType getAppType() {
        return appType;
    }

    public synchronized void setAppType(AnalyticsAppType appType) {
        this.appType = appType;
    }

    public synchronized boolean isExpressApply() {
        return expressApply;
    }

    public synchronized void setExpressApply(boolean expressApply) {
        this.expressApply = expressApply;
    }

    public synchronized boolean isExpressPending() {
        return expressPending;
    }

    public synchronized void setExpressPending(boolean expressPending) {
        this.expressPending = expressPending;
    }

    /** A prequal start is an express apply waiting for the apply flow to pick it up. */
    public synchronized void setPrequal(boolean prequal) {
        this.expressPending = prequal;
    }

    public synchronized boolean isMock() {
        return mock;
    }

    public boolean isPrequalRequestMocked() {
        return isMock();
    }

    public boolean isPrequalSubmitMocked() {
        return isMock();
    }

    public boolean isMockInit() {
        return isMock();
    }

    public boolean isMockFinal() {
        return isMock();
    }

    public boolean isMockOtp() {
        return isMock();
    }

    public boolean isTrackingEnabled() {
        return true;
    }
}
