package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.more.pn.networking.data.AlertsSsuiResponse;
import com.obrito.plugin.more.pn.networking.data.UiComponent;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

/**
 * The presenter for the Alert settings screen
 */
public class AlertsSettingsPresenter implements ViewFactory2, CardBinder, ToolbarListener, ResultListener {
    public final PlugInCore sdk;
    public final UserSession dataStore;
    /**
     * Held weakly so the presenter does not keep a discarded view alive; viewRef.get() can return
     * null once the view is gone.
     */
    public WeakReference<AlertsSettingsView> viewRef = new WeakReference<>(null);

    public boolean applyTitle = true;
    public boolean saving;
    public boolean permissionChecked;
    /**
     * Keys of controls whose state differs from the loaded state; save is enabled only while this
     * set is non-empty.
     */
    public HashSet<String> changedKeys = new HashSet<>();

    public AlertsSettingsPresenter(PlugInCore context) {
        this.sdk = context;
        this.dataStore = context.getSessionManager();
    }

    @Override
    public View createView(Context context) {
        AlertsSettingsView newView = createContentView(context);
        AlertsSettingsView oldView = viewRef.get();

        // Detach the previous view so it no longer reports into this presenter.
        if (oldView != null) oldView.setListener(null);

        viewRef = new WeakReference<>(newView);
        newView.setListener(this);
        newView.applyTheme(sdk.getNetworkClient());

        // Cached items are reused only when an earlier view existed; a first view or an empty
        // cache triggers a fresh load.
        List<UiComponent> pendingItems = dataStore.getPendingItems();

        // if new view or items are invalid
        if (oldView == null || pendingItems.size() == 0) {
            loadAlertsSettings();
        } else {
            viewRef.get().applyStyles(sdk.getNetworkClient(), pendingItems);
            updateToolbarTitle();
            updateSaveEnabled();
            checkNotificationPermission();
        }
        return newView;
    }

    public AlertsSettingsView createContentView(Context context) {
        return new AlertsSettingsView(context);
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        ConfigManager2 networkClient = sdk.getNetworkClient();
        Toolbar toolbar = toolbarControl.getToolbar();
        networkClient.getContent("more", "alertsSettings", "screenTitle")
                .applyTo(toolbar);
    }

    @Override
    public void onResult(UiComponentHolder holder) {
        // Only toggle components are tracked; the cast below relies on type "togglebutton" always
        // being a ToggleComponent.
        if (holder.getComponent().type.equalsIgnoreCase("togglebutton")) {

            ToggleComponent holder1 = (ToggleComponent) holder;

            // get the tracking value from the holder
            String trackingValue = holder1.getComponent().tracking.toLowerCase().trim();

            // assign direction of toggle
            String stringBuilder = holder1.getComponent().viewData.toggled ?
                    "tap enable" :
                    "tap disable";

            // send pn alert setting toggle button tap event
            TrackingEvent event = sdk.getPluginConfig().trackEvent("alerts settings",
                    trackingValue, stringBuilder);

            // get value of the child component and pass the value to track event
            String childValue = holder1.getChildValue();

            // getChildValue returns "" for a toggle without children, so the dimension is then
            // left unset.
            if (!TextUtils.isEmpty(childValue)) {
                event.setDimension11(childValue);
            }

            event.send();
        }
    }

    /**
     * Adding or removing by key makes repeated reports idempotent; a control switched back to its
     * loaded state drops out of the set.
     */
    @Override
    public void onStatus(String key, boolean changed) {
        // keep a reference of changed items
        if (changed) changedKeys.add(key);
        else changedKeys.remove(key);

        updateSaveEnabled();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean canDismiss() {
        // Returns true only while a save request is in flight.
        return saving;
    }

    public void logPermissionStatus(String status) {
        sdk.getPluginConfig()
                .trackEvent("alerts settings", "notification permission status", status)
                .send();
    }

    public void updateSaveEnabled() {
        AlertsSettingsView _view = viewRef.get();
        boolean hasChanges = !changedKeys.isEmpty();
        _view.setSaveEnabled(hasChanges);
    }

    public void refreshSettings() {
        sdk.getPluginConfig()
                .trackEvent("alerts settings", "alerts settings refresh", "tap")
                .send();

        // Reloads only while a view is attached.
        if (viewRef.get() != null) {
            sdk.postBackground(this::loadAlertsSettings);
        }
    }

    @Override
    public boolean showsToolbar() {
        return true;
    }

    /**
     * The purpose of this method is to start the save process. It shows the loading view of the
     * save button and submits the settings state to the server.
     */
    public void saveSettings() {
        sdk.getPluginConfig().trackEvent("alerts settings", "save alerts settings", "tap").send();

        // get the current view from the weak reference
        AlertsSettingsView view = viewRef.get();

        // disable save button, show loading state of the save button, and reset the state of saving
        view.setCheckboxClickableState(false);
        view.setSaveEnabled(false);
        view.setSaveLoading(true);
        // Stays true until submitSettings gets a response; canDismiss reports it meanwhile.
        saving = true;
        view.clearInputFocus();

        // send request to server in background
        sdk.postBackground(this::submitSettings);
    }

    public void disableToolbarTitle() {
        applyTitle = false;
    }

    /**
     * The whole point of this method is to submit all state data to the api. This method
     * also handles all scenarios from the server response.
     */
    public void submitSettings() {

        // show a message bar, hide the loading save button, reset the saving state, clear all
        // changes from the changedKeys set and re-enable the controls
        WalletApiResult response = WalletApiResult.fromRequest(AlertsRequests.buildSetAlertsRequest(
                sdk, viewRef.get().getCheckBoxesData(), viewRef.get().getInputBoxesData()));
        // Reset as soon as the request returns, before the UI update is posted, for success and
        // failure alike.
        saving = false;

        // cache the response code from the server here for use in the lambda expression
        final String code = response.getCode();

        // handle UI changes after the request has been processed
        UiThreadUtil.post(() -> {

            // On success the current view state becomes the new baseline: changedKeys is cleared
            // and the view's data tree is cached so a recreated view shows it without reloading.
            if (code.equalsIgnoreCase("200")) {
                changedKeys.clear();
                AlertsSettingsView view = viewRef.get();

                if (view != null) {
                    view.resetItems();
                    dataStore.setPendingItems(view.getComponentsDataTree());
                    view.setSaveLoading(false);
                    view.setCheckboxClickableState(true);
                }

                final String successTitle = sdk.getNetworkClient()
                        .getContent("more", "alertsSettings", "save", "successTitle")
                        .getText();

                MessageBar.MessageState state = new MessageBar.MessageState(0, successTitle,
                        "alerts settings", "alerts settings saved successfully", null,
                        successTitle.toLowerCase());

                sdk.getScreenManager().show(state);
            } else {
                final String alertTitle = sdk.getNetworkClient()
                        .getContent("more", "alertsSettings", "save", "failureTitle")
                        .getText();
                final String failureMessage = sdk.getNetworkClient()
                        .getContent("more", "alertsSettings", "save", "failureSubtitle")
                        .getText();

                MessageDialogs.showDialog(failureMessage, alertTitle);

                sdk.getPluginConfig().trackEvent("alerts settings changes not saved alert").send();

                AlertsSettingsView view = viewRef.get();

                // On failure changedKeys is kept, so save is re-enabled for a retry.
                if (view != null) {
                    view.setSaveLoading(false);
                    view.setSaveEnabled(true);
                    view.setCheckboxClickableState(true);
                }
            }
        });
    }

    public void logInvalidPurchaseAmount(String text) {
        sdk.getPluginConfig()
                .trackEvent("alerts settings", "invalid purchase amount", "alert")
                .setDimension7(text.toLowerCase())
                .send();
    }

    public void logPermissionRequest() {
        sdk.getPluginConfig()
                .trackEvent("permission to use notifications system alert")
                .send();
    }

    public final void updateToolbarTitle() {
        AlertsSettingsView view = viewRef.get();
        Toolbar toolbar = sdk.getScreenManager().getToolbarControl().getToolbar();

        if (view == null || toolbar == null) return;
        final String title = view.getToolbarTitle();

        // The title is applied only when disableToolbarTitle has not been called and the view
        // supplies a non-empty title.
        if (applyTitle && !TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
    }

    public final void loadAlertsSettings() {
        sdk.getScreenManager().showLoading();

        // The request runs on a background executor; UI updates are posted to the UI thread and
        // skipped when the view is gone. hideLoading runs after both outcomes.
        BackgroundExecutor.execute(() -> {
            // make request here
            AlertsSsuiResponse response = AlertsRequests.fetchAlerts(PlugInCore.getOrCreateInstance());

            if (response != null && response.isSuccess()) {
                // Cached before the UI post so createView can reuse it for a recreated view.
                dataStore.setPendingItems(response.components);
                UiThreadUtil.post(() -> {
                    if (viewRef.get() != null) {
                        viewRef.get().showContent();
                        viewRef.get().applyStyles(sdk.getNetworkClient(), response.components);
                        // Freshly loaded data has no changes yet, so save starts disabled.
                        viewRef.get().setSaveEnabled(false);
                        updateToolbarTitle();
                        checkNotificationPermission();
                    }
                });
                sdk.getPluginConfig().trackEvent("alerts settings").send();
            } else {
                UiThreadUtil.post(() -> {
                    if (viewRef.get() != null) {
                        viewRef.get().showErrorState();
                        // The permission check runs on the error path too.
                        checkNotificationPermission();
                    }
                });

                // get raw text and pass to the dimension value of the error message
                final String failureTitle = sdk.getNetworkClient()
                        .getContent("more", "alertsSettings", "save", "errorTitle")
                        .getText();
                final String failureSubtitle = sdk.getNetworkClient()
                        .getContent("more", "alertsSettings", "save", "errorSubtitle")
                        .getText();

                // The dimension is the configured error title and subtitle joined by a space.
                sdk.getPluginConfig()
                        .trackEvent("alerts settings error alert")
                        .setDimension7(failureTitle + " " + failureSubtitle)
                        .send();
            }
            sdk.getScreenManager().hideLoading();
        });
    }

    /**
     * Checks once per presenter whether notifications are enabled, tracks the status and
     * tracks the permission request when one is made.
     */
    public final void checkNotificationPermission() {
        View view = viewRef.get();

        if (view == null || permissionChecked) {
            return;
        }
        // get parent activity
        Activity activity = PlugInCore.findActivityOrDefault(view.getContext());

        // Set before the checks so the permission status is logged at most once per presenter.
        permissionChecked = true;

        // the notification permission only exists on supported OS versions
        if (NotificationPermissions.isTiramisuOrLater()) {
            if (sdk.isReady()) {
                logPermissionStatus("enabled");
                // A request event is tracked only when requestPostNotifications returns true.
                if (NotificationPermissions.requestPostNotifications(activity)) {
                    logPermissionRequest();
                }
            } else {
                logPermissionStatus("disabled");
            }
        }

        else {
            logPermissionStatus("not supported");
        }
    }
}
