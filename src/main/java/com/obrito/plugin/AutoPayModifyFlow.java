/*
 * Drives the review screen for changing an existing autopay, reusing the cancel handler's host and
 * autoPay state. createView builds and themes a screen, binds the autopay and this flow as
 * listener, and records a screen view. The other overrides supply the completion card with the
 * modify header, the exit prompt text, the toolbar title and a tap event. Leaving without the
 * prompt is not allowed.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;

public class AutoPayModifyFlow extends AutoPayCancelHandler implements ViewFactory2, CardBinder {
    /**
     * Holds only the most recently created screen, weakly, so this flow does not keep it alive.
     */
    public WeakReference<AutoPayReviewView2> screenRef = new WeakReference<>(null);

    public AutoPayModifyFlow(PlugInCore host, AutoPay autoPay) {
        super(host, autoPay);
    }

    @Override
    public AutoPayReviewView2 createView(Context context) {
        AutoPayReviewView2 oldScreen = screenRef.get();
        if (oldScreen != null) {
            // Unhooking the previous screen means only the newest one calls back into this flow.
            oldScreen.setListener(null);
        }

        AutoPayReviewView2 screen = newView(context);
        screenRef = new WeakReference<>(screen);

        screen.applyTheme(host.getNetworkClient());
        screen.setAutoPay(autoPay);
        screen.setListener(this);

        host.getAnalytics().trackScreen("review autopay").send();
        return screen;
    }

    /**
     * A public, non-final factory method, so a subclass can supply a different view.
     */
    public AutoPayReviewView2 newView(Context context) {
        return new AutoPayReviewView2(context);
    }

    @Override
    public AutoPayCard createCancelScreen() {
        // The completion screen keeps the shared autopay "complete" subtitle and button but uses
        // the "modifyHeader" title.
        return new AutoPayCard(host, autoPay, "successfully updated autopay") {
            @Override
            public AutoPayCompleteView buildView(Context context, ConfigManager2 content) {
                AutoPayCompleteView view = new AutoPayCompleteView(context);
                view.bindContent(
                    content,
                    content.getContent("autopay", "complete", "modifyHeader"),
                    content.getContent("autopay", "complete", "subtitle"),
                    content.getContent("autopay", "complete", "submitButton")
                );
                return view;
            }
        };
    }

    @Override
    public String getExitAlertName() {
        return "exit autopay modify alert";
    }

    @Override
    public void resetFormState() {
        ConfigManager2 content = host.getNetworkClient();
        // All four prompt strings come from the "autopay" / "modification" content section.
        showExitAlert(
            content.getContent("autopay", "modification", "exitPromptTitle").getText(),
            content.getContent("autopay", "modification", "exitPromptMessage").getText(),
            content.getContent("autopay", "modification", "exitPromptExitButton").getText(),
            content.getContent("autopay", "modification", "exitPromptCancelButton").getText()
        );
    }

    @Override
    public boolean allowsExitWithoutPrompt() {
        return false;
    }

    @Override
    public void clearErrors() {
        // Only sends the confirm-modify tap event; no error state is touched here.
        host.getAnalytics()
            .trackAction("autopay", "confirm modify autopay", "tap")
            .send();
    }

    @Override
    public void bindView(ToolbarController controller) {
        controller.setTitle(host.getNetworkClient().getContent("autopay", "reviewModification", "screenTitle").getText());
    }
}
