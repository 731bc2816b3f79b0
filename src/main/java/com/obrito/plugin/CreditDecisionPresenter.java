/*
 * Shows the denied, referred or fraud outcome of a credit application and turns its actions into
 * analytics events. createView binds the decision to a new ApplyDecisionView and reports the
 * screen. Closing or dismissing records a close tap and passes the status to the pre-fill manager,
 * and call taps are tracked before dialing. Every branch on status treats anything other than
 * REFERRED or FRAUD as denied.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * Presents a fraud, referred or denied credit decision.
 */
public class CreditDecisionPresenter implements ViewFactory2, ToolbarListener, NavigationListener {
    public final PlugInCore session;
    public WeakReference<ApplyDecisionView> viewRef = new WeakReference<>(null);

    /**
     * Creates a new Presenter with the specified session.
     * @param session the app context
     * @param decision the result of the credit decision
     */
    public CreditDecisionPresenter(PlugInCore session, ApplicationResult decision) {
        this.session = session;
        this.decision = decision;
    }

    private void trackDecisionStatus() {
        final String screenLabel;
        // REFERRED maps to apply referred, FRAUD to apply fraud, and every other status, denied
        // included, to apply denied.
        switch (decision.getStatus()) {
            case REFERRED:
                screenLabel = "apply referred";
                break;
            case FRAUD:
                screenLabel = "apply fraud";
                break;
            default:
                screenLabel = "apply denied";
                break;
        }
        session.getPluginConfig().newScreenView(screenLabel)
                .setDimensions12(ApplyController.getDecisionSource(decision))
                .setPromoRef("4")
                .setApplyPrefilled(ApplyController.isApprovedResult(decision))
                .send();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Creates the decision view; the screen is tracked only on first creation.
     * @param context the view context for the frame
     * @return a credit decision view
     */
    @Override
    public ApplyDecisionView createView(final Context context) {
        ApplyDecisionView v = newDecisionView(context);
        final ApplyDecisionView prevView = viewRef.get();
        // The screen view is sent only when no earlier view is still reachable; because the
        // reference is weak, a previous view that was already collected also counts as first
        // creation.
        if (prevView != null) {
            prevView.setListener(null);
        } else {
            // first creation only
            trackDecisionStatus();
        }
        viewRef = new WeakReference<>(v);
        v.setListener(this);
        v.bindResult(session.getNetworkClient(), decision);
        return v;
    }

    public ApplyDecisionView newDecisionView(final Context context) {
        return new ApplyDecisionView(context);
    }

    /**
     * The result of the credit decision.
     */
    public final ApplicationResult decision;

    @Override
    public boolean canDismiss() {
        // Always allows dismissal; onDismiss then runs the close path.
        return true;
    }

    public void onCloseTapped() {
        final String status;
        // The status becomes the event's second label, e.g. FRAUD gives apply, fraud, tap close.
        switch (decision.getStatus()) {
            case FRAUD:
                status = "fraud";
                break;
            case REFERRED:
                status = "referred";
                break;
            default:
                status = "denied";
                break;
        }
        session.getPluginConfig().newEventWithLabels("apply", status, "tap close").send();
        dismissDecision();
    }

    /**
     * Dismisses the application decision.
     */
    public void dismissDecision() {
        session.getPreFillManager().onApplyStatus(decision.getStatus());
    }

    public void onCallTapped(String label) {
        // E.g. the label support gives the event tap call support.
        final String event = String.format("tap call %s", label);
        final String category;
        // Only FRAUD gets the fraud category; referred and any other status, denied included, use
        // the referred category.
        if (decision.getStatus() == ApplicationResult.ApplicationStatus.FRAUD) {
            category = "fraud customer support phone number";
        } else {
            category = "referred customer support phone number";
        }
        session.getPluginConfig().newEventWithLabels("apply", category, event)
                .setDimensions12(ApplyController.getDecisionSource(decision))
                .send();
        ViewAccessibility.dialPhone(label);
    }

    @Override
    public void onDismiss() {
        // Dismissal goes through the close path, so it sends the same close event and reports the
        // status.
        onCloseTapped();
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        toolbarControl.applyNavigationIcon((Drawable) null);
    }
}
