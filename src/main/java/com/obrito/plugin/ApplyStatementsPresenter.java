/*
 * Drives the apply flow's statement-delivery step. createView loads the stored member data into
 * statementPrefs, builds an ApplyOptionsView wired back to this presenter and seeds its
 * paper/electronic choice. User choices come back through onStatementPreferenceChanged, which
 * writes each real selection straight back to the ApplyController, and through onContinueClicked,
 * which saves again and pushes ApplyTermsPresenter. createView must run before the other handlers,
 * since statementPrefs is null until then, and each action sends an analytics event tagged with
 * the member type.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

public class ApplyStatementsPresenter implements ViewFactory2, Dismissible, CardBinder {

    public final PlugInCore app;
    public final ApplyController optionsStore;
    /**
     * Weak so the presenter does not keep a discarded view alive; get() may return null once the
     * view is collected.
     */
    public WeakReference<ApplyOptionsView> viewRef = new WeakReference<>(null);
    public ApplyFormData statementPrefs = null;
    /**
     * Gate for onStatementPreferenceChanged; it is false only while createView sets the initial
     * selection.
     */
    public boolean listenerEnabled = true;

    public ApplyStatementsPresenter(PlugInCore app) {
        this.app = app;
        this.optionsStore = app.getPreFillManager();
    }

    @Override
    public ApplyOptionsView createView(Context context) {
        statementPrefs = optionsStore.getMemberData();
        final ApplyOptionsView newView = newView(context);
        ApplyOptionsView oldView = viewRef.get();
        // Unhooks the previous view so its late callbacks no longer reach this presenter after a
        // rebuild.
        if (oldView != null) {
            oldView.setListener(null);
        }
        newView.setListener(this);
        newView.bindContent(app.getNetworkClient());
        viewRef = new WeakReference<>(newView);

        // Seeding the view may fire the change callback; clearing the flag first stops that echo
        // from being saved and reported as a user tap.
        listenerEnabled = false;
        newView.setIsPaperLess(statementPrefs.getEligibility());
        listenerEnabled = true;

        // notify analytics
        app.getPluginConfig()
                .newScreenView("apply options")
                .setCustomerType(ApplyController.getMemberTypeName(statementPrefs))
                .setStep("2")
                .setMemberFlag(ApplyController.isMemberFlagSet(statementPrefs))
                .send();
        return newView;
    }

    public ApplyOptionsView newView(Context context) {
        return new ApplyOptionsView(context);
    }

    @Override
    public void dismiss() {
        app.getPreFillManager().trackBackNavigation(statementPrefs);
    }

    public void onConsentClicked() {
        String url = app.getNetworkClient().getBusinessRules()
                .getUrl("electronicConsent");

        app.getPluginConfig()
                .newEventWithLabels("apply", "consent to electronic statements", "tap")
                .setCustomerType(ApplyController.getMemberTypeName(statementPrefs))
                .send();

        ViewAccessibility.openUrl(url);
    }

    public void onContinueClicked() {
        ApplyOptionsView view = viewRef.get();
        // A null choice means neither option has been picked yet, so the tap does nothing.
        if (view.getIsPaperLess() == null) {
            return; // disable if statement option still unselected
        }
        // The view's current choice is written again before navigating, so the stored data matches
        // what is shown even if no change callback arrived.
        statementPrefs.setEligibility(view.getIsPaperLess());
        optionsStore.setMemberData(statementPrefs);
        app.getNavigator().push(NavigationTarget.APPLY, new ApplyTermsPresenter(app));
        app.getPluginConfig()
                .newEventWithLabels("apply", "options", "tap continue")
                .setCustomerType(ApplyController.getMemberTypeName(statementPrefs))
                .send();
    }

    public void onStatementPreferenceChanged(Boolean usePaperless) {
        if (listenerEnabled) { // ignore programmatic setIsPaperLess due to view reconstruction
            // Null selections are ignored rather than stored.
            if (usePaperless != null) {
                statementPrefs.setEligibility(usePaperless);
                optionsStore.setMemberData(statementPrefs);
                String eventLabel = usePaperless ? "tap electronic" : "tap paper";
                app.getPluginConfig()
                        .newEventWithLabels("apply", "select statement preference", eventLabel)
                        .setCustomerType(ApplyController.getMemberTypeName(statementPrefs))
                        .send();
            }
        }
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        ApplyActions.addCloseItem(toolbar, this::handleMenuItem);
    }

    /**
     * The tapped item is not inspected; every item added by bindView ends in applyAndNavigate with
     * the current member type.
     */
    private boolean handleMenuItem(MenuItem menuItem) {
        return ApplyActions.applyAndNavigate(
                app,
                ApplyController.getMemberTypeName(statementPrefs)
        );
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
