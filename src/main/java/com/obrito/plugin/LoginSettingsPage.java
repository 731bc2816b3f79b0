/*
 * Builds a new login settings view on each request and keeps only a weak reference to the newest
 * one, so an older view stops calling back into this page. Creating a view binds config content,
 * sets the toolbar title and sends a screen event. A toggle saves the remember-me choice and sends
 * a tap event.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class LoginSettingsPage implements ViewFactory2 {

    public final PlugInCore app;
    public WeakReference<LoginSettingsView> currentView = new WeakReference<>(null);

    public LoginSettingsPage(PlugInCore application) {
        this.app = application;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public View createView(Context context) {
        LoginSettingsView loginSettingsView = new LoginSettingsView(context);

        // The previous view, if still alive, loses its listener before it is replaced.
        LoginSettingsView stillButton = currentView.get();
        if (stillButton != null) {
            stillButton.setListener(null);
        }

        currentView = new WeakReference<>(loginSettingsView);
        loginSettingsView.setListener(this);

        ConfigManager2 content = app.getNetworkClient();

        loginSettingsView.bindContent(content);

        app.getNavigator().getToolbarControl().setTitle( content.getContent( "more", "loginSettings", "screenTitle" ).getText() );

        app.getPluginConfig().setScreenName("login settings").send();

        return loginSettingsView;
    }

    public void trackToggle( boolean isToggled, String toggleType ) {
        PersistentLoginUtils.setRememberMe( isToggled );
        // Example: toggling "Remember Me" on sends the event "remember me" with "tap enable"; the
        // remember-me setting is saved whatever the toggle type.
        String searchEvent = toggleType.toLowerCase();
        String searchDimension = isToggled ? "tap enable" : "tap disabled";
        app.getPluginConfig().setEvent("login settings", searchEvent, searchDimension).send();
    }
}
