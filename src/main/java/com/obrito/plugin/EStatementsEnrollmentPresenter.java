/*
 * Shows the outcome of an e-statements enrollment. isEnrollment picks a paperless confirmation
 * card or a failure card, and createView also sends the matching analytics screen view. Closing
 * from the card or its primary button sends a close event and pops the navigator back to the
 * ACCOUNT root. The failure card can also dial customer service, using a number from the business
 * rules.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class EStatementsEnrollmentPresenter
        implements ViewFactory2, PaymentErrorView.Listener,
        FloatingCardView.OnButtonClickListener, CardBinder, ToolbarListener {
    public final PlugInCore app;
    /**
     * True selects the success path in every tracking and view method; false selects the failure
     * path.
     */
    public final Boolean isEnrollment;
    public final MetricsTracker analytics;

    public EStatementsEnrollmentPresenter(PlugInCore app, boolean isEnrollment) {
        this.app = app;
        this.analytics = app.getPluginConfig();
        this.isEnrollment = isEnrollment;
    }

    @Override
    public View createView(Context context) {
        // Passed on to createEnrollmentView as its statementKey parameter.
        final String last4 = app.getLoadingState().getLast4();
        // Sent each time the view is created, so a rebuilt view reports the screen again.
        trackEnrollmentResult(isEnrollment);
        final FloatingCardView result = createEnrollmentView(context, last4);
        result.setListener(this);
        return result;
    }

    /**
     * Product name looked up from the loading state's product id, given to the confirmation view
     * alongside the last four digits.
     */
    private String getStatementKey() {
        return app.getNetworkClient().findProductName(
                app.getLoadingState().getProductId());
    }

    public final void trackEnrollmentResult(Boolean isEnrollmentSurvey) {
        if (isEnrollmentSurvey) {
            analytics.newScreenView("estatements enrollment success")
                    .send();
        } else {
            // The failure screen view carries the flow controller's error message.
            analytics.newScreenView("estatement enrollment process failure")
                    .setErrorMessage(app.getFlowController().getErrorMessage())
                    .send();
        }
    }

    public FloatingCardView createEnrollmentView(Context context, String statementKey) {
        if (isEnrollment) {
            GoPaperlessConfirmationView v = new GoPaperlessConfirmationView(context);
            v.populate(app.getNetworkClient(), getStatementKey(), statementKey);
            return v;
        } else {
            FloatingCardView vv;
            // When the flow controller has a message, a generic ErrorView shows it; without one
            // the dedicated paperless failure card is used.
            if (app.getFlowController().hasErrorMessage()) {
                vv = new ErrorView(
                        context,
                        app.getFlowController().getErrorMessage()
                );
            } else {
                vv = new PaperlessFailureView(context);
            }
            // Only failure cards are themed here; the confirmation view is filled by populate
            // instead.
            vv.applyTheme(app.getNetworkClient());
            return vv;
        }
    }

    public void onPrimaryClick(View view) {
        onClose();
    }

    public void onClose() {
        trackCloseEvent(isEnrollment);
        // Clears the stack down to the account screen rather than stepping back one screen.
        app.getNavigator().execute(
                new OperationList.OperationListBuilder()
                 .addPopToRoot(NavigationTarget.ACCOUNT)
                 .build()
        );

    }

    public final void trackCloseEvent(Boolean enrollmentSurvey) {
        if (enrollmentSurvey) {
            analytics.newEventWithLabels(
                    "estatements",
                    "close enrollment success",
                    "tap"
            ).send();
        } else {
            analytics.newEventWithLabels(
                    "estatements",
                    "enrollment process failure",
                    "tap close"
            ).send();
        }
    }

    @Override
    public void onCallCustomerService() {
        analytics.newEventWithLabels(
                "estatements",
                "enrollment process failure",
                "tap call customer service")
                .send();

        // Read from the business rules at tap time.
        String phoneNumber = app.getNetworkClient()
                .getBusinessRules()
                .getValue("constants", "phoneNumber", "customerService");
        ViewAccessibility.dialPhone(phoneNumber);
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        toolbar.applyNavigationIcon((Drawable) null);
    }
}
