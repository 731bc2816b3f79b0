/*
 * Presents the autopay review screen. createView builds and themes an AutoPayReviewView for the
 * inherited autoPay and registers this presenter as its listener. The toolbar, reset and clear
 * callbacks become content lookups, an exit alert and analytics events. Only the latest view is
 * held, weakly, and a replaced view is detached first.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;

public class AutoPayEnrollmentPresenter extends AutoPayCancelHandler implements ViewFactory2, ToolbarListener {

    public WeakReference<AutoPayReviewView> viewRef = new WeakReference<>(null);

    /**
     * Creates a new Presenter with the specified session.
     * @param session    the app context for services
     * @param autoPay the AutoPay details to review
     */
    public AutoPayEnrollmentPresenter(final PlugInCore session, final AutoPay autoPay) {
        super(session, autoPay);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public AutoPayReviewView createView(final Context context) {
        AutoPayReviewView v = viewRef.get();
        // Detach the previous view so it no longer calls back into this presenter once replaced.
        if (v != null) {
            v.setListener(null);
        }
        v = newAutoPayView(context);
        viewRef = new WeakReference<>(v);
        v.applyTheme(host.getNetworkClient());
        v.setAutoPay(autoPay);
        v.setListener(this);
        // A screen view is sent on every creation, recreations included.
        host.getPluginConfig().newScreenView("review autopay").send();
        return v;
    }

    public AutoPayReviewView newAutoPayView(final Context context) {
        return new AutoPayReviewView(context);
    }

    @Override
    public void resetFormState() {
        final ConfigManager2 cw = host.getNetworkClient();
        // All four alert strings come from the autopay enrollment content section.
        showExitAlert(cw.getContent("autopay", "enrollment", "exitPromptTitle").getText(),
                cw.getContent("autopay", "enrollment", "exitPromptMessage").getText(),
                cw.getContent("autopay", "enrollment", "exitPromptExitButton").getText(),
                cw.getContent("autopay", "enrollment", "exitPromptCancelButton").getText());
    }

    @Override
    public void clearErrors() {
        host.getPluginConfig().newEventWithLabels("autopay", "setup autopay", "tap").send();
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        ConfigManager2 contentManager = host.getNetworkClient();
        toolbarControl.setTitle(contentManager.getContent("autopay", "review", "screenTitle").getText());
    }
}
