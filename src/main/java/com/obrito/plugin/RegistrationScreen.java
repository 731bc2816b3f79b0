package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * Creates the registration result view, sets up its toolbar and starts the registration flow. Only
 * the newest view is held, through a weak reference, and createView detaches the listener from the
 * previous one so only the new view reports here. show logs the tap and opens flowName. If an
 * activation flow exists, it then starts that flow when expedited, or opens the router's default
 * entry otherwise.
 */
public class RegistrationScreen implements ViewFactory2, CardBinder {

    public final PlugInCore host;
    public String flowName = "";
    public boolean expedited = false;
    /**
     * Weak so this screen does not keep a discarded view alive; it starts empty so the first
     * createView has nothing to detach.
     */
    public WeakReference<RegistrationResultView> viewRef = new WeakReference<RegistrationResultView>(null);

    public RegistrationScreen(PlugInCore configManager, String forFlow, boolean expedited) {
        host = configManager;
        this.flowName = forFlow;
        this.expedited = expedited;
    }

    @Override
    public RegistrationResultView createView(Context context) {
        RegistrationResultView view = viewRef.get();
        if (view != null) {
            view.setListener(null);
        }
        view = newView(context);
        view.setListener(this);
        view.bindResult(host.getNetworkClient());

        viewRef = new WeakReference<>(view);

        return view;
    }

    public RegistrationResultView newView(Context context) {
        return new RegistrationResultView(context);
    }

    public final void logRegisterTap() {
        // The event name follows the router's expedited state, not this screen's own expedited
        // field.
        String screenName = host.getIntentRouter().isExpedited() ? "register expedited" : "register";
        host.getAnalytics().trackEvent(screenName, "close", "tap").send();
    }

    @Override
    public void bindView(ToolbarController toolbarController)
    {
        ConfigManager2 configManager = host.getNetworkClient();
        ContentItem titleContent = configManager.getContent(
                "userRegistration", "header", "screenTitle");
        String headerTitle = titleContent.getText();
        // Clears the navigation icon so none is shown beside the title.
        toolbarController.applyNavigationIcon((Drawable) null);
        toolbarController.setTitle(headerTitle);
    }

    @Override
    public boolean hasSideMenu() {
        return false;
    }

    public void show() {
        logRegisterTap();
        host.getIntentRouter().open(flowName);

        if (host.getActivationFlow() == null) {
            return;
        }
        if (expedited) {
            host.getActivationFlow().start();
        } else {
            host.getIntentRouter().open();
        }
    }
}
