/*
 * Presents a payment's details, built either from cached push-notification JSON or from a
 * Transaction. Each constructor sets exactly one of detailsModel and payment, and createView binds
 * and tracks according to which one is set. The cancel flow runs from showCancelDialog, whose OK
 * button posts positiveButtonTag. onEvent then calls loadDetails, which sends the cancel request
 * on a background thread. On code "200", handleResponse clears the loading state, refreshes the UI
 * and registers a PaymentCancelledPresenter for the ACCOUNT target; on any other code it registers
 * a CancelPaymentPresenter instead.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class PaymentDetailsPresenter implements ViewFactory2, CardBinder, Dismissible, EventBus.EventListener {

    public final PlugInCore app;
    public final Transaction payment;
    public final ConfigManager2 strings;
    /**
     * A weak reference, so the presenter does not keep a detached view alive.
     */
    public WeakReference<PaymentDetailsView> viewRef = new WeakReference<>(null);
    public final TransactionPushNotification detailsModel;
    public final String positiveButtonTag = "PAYMENT_DETAILS_DIALOG_POSITIVE";

    public PaymentDetailsPresenter(PlugInCore app, JsonObject cachedPayment) {
        this.app = app;
        this.strings = app.getNetworkClient();
        this.detailsModel = cachedPayment != null ? new TransactionPushNotification(cachedPayment) :
                new TransactionPushNotification(new JsonObject());
        this.payment = null;
    }

    public PaymentDetailsPresenter(PlugInCore app, Transaction payment) {
        this.app = app;
        this.strings = app.getNetworkClient();
        this.payment = payment != null ?
                payment : new Transaction(new JsonObject());
        this.detailsModel = null;
    }

    @Override
    public PaymentDetailsView createView(Context context) {
        PaymentDetailsView view = new PaymentDetailsView(context);
        // The old view's listener is cleared so it can no longer call back into this presenter.
        PaymentDetailsView previousView = viewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        if (detailsModel != null) {
            view.bindTransaction(strings, detailsModel);
            trackPaymentReceived(app.pluginConfig());
        } else {
            view.bindPayment(strings, payment);
            sendScreenView(app.pluginConfig());
        }
        // Registration lets onEvent receive the cancel dialog's positive-button event.
        EventBus.register(this);
        return view;
    }

    @Override
    public void dismiss() {
        app.pluginConfig()
                .newEventWithLabels("activity", "activity details navigation", "tap back")
                .send();
    }

    public void showCancelDialog() {
        app.pluginConfig()
                .newEventWithLabels("activity", "cancel pending payment", "tap")
                .send();
        // Requires payment to be set, which only the Transaction constructor does.
        String body = app.getNetworkClient().getContent("activity", "cancelPayment", "cancelPaymentModalBody").getValue();
        String ok = app.getNetworkClient().getContent("activity", "cancelPayment", "cancelPaymentModalOk").getValue();
        String cancel = app.getNetworkClient().getContent("activity", "cancelPayment", "cancelPaymentModalCancel").getValue();
        String date = ViewAccessibility.reformatDate("MM/dd/yyyy", "MMM d, yyyy", payment.getPostedDate());
        String amount = ViewAccessibility.formatCents(payment.getAmount());

        if (amount == null) {
            amount = "";
        }

        // Both tokens are replaced literally; the date is reformatted from MM/dd/yyyy to an
        // abbreviated month, day and year.
        body = body.replace("payment_amount", amount).replace("payment_date", date);
        String title = app.getNetworkClient().getContent("activity", "cancelPayment", "cancelPaymentModalTitle").getValue();
        MessageDialogFragment.MessageDialogBuilder dialog = new MessageDialogFragment.MessageDialogBuilder(body, ok);
        dialog.setTitle(title);
        dialog.setPositiveButton(ok);
        dialog.setPositiveEvent(positiveButtonTag);
        dialog.setNegativeButton(cancel);

        // CancelAlertListener tracks the dialog's shown, OK and cancel actions.
        app.getDataCleaner().showDialog(dialog.bindArguments(new CancelAlertListener()), CancelAlertListener.class.getSimpleName());
    }

    public final void registerPaymentListener() {
        PaymentCancelledPresenter listener = new PaymentCancelledPresenter(app, payment);
        app.getNavigator().register(NavigationTarget.ACCOUNT, listener);
    }

    private void registerAccountListener() {
        CancelPaymentPresenter listener = new CancelPaymentPresenter(app);
        app.getNavigator().register(NavigationTarget.ACCOUNT, listener);
    }

    @Override
    public void onEvent(Object type, Object[] data) {
        // An identity comparison: it matches when the posted type is the same String instance
        // given to setPositiveEvent; as a string literal, the constant is interned.
        if (positiveButtonTag == type) {
            loadDetails();
        }
    }

    private void sendScreenView(MetricsTracker tracker) {
        TrackingEvent event = tracker.newScreenView("activity details");
        // Refunds are checked first, then processed status; anything else is reported as pending.
        if (payment.getTransactionType() == Transaction.TransactionType.REFUND) {
            event
                    .setDimension1(payment.getPaymentId())
                    .setDimension6("refund transaction");
        } else if (payment.getTransactionStatus().isProcessed() == true) {
            event.setDimension1(payment.getPaymentId())
                    .setDimension6("processed payment");
        } else {
            event.setDimension1(payment.getPaymentId())
                    .setDimension6("pending payment");
        }
        event.send();
    }

    @Override
    public void bindView(ToolbarController toolbarCtrl) {
        Toolbar toolbar = toolbarCtrl.getToolbar();
        strings.getContent("activity", "paymentDetails", "screenTitle").bindToolbar(toolbar);
    }

    public final void loadDetails() {
        SyfRequest2 request = PaymentRequests.cancelPayment(payment.getPaymentId());
        handleResponse(request);
    }

    public void handleResponse(final SyfRequest2 request) {
        // Loading starts on the calling thread; the background task stops it whether the call
        // succeeds or not.
        app.getNavigator().startLoading();
        app.postBackground(
                () -> {
                    WalletApiResult result = WalletApiResult.fromRequest(request);
                    final String code = result.getCode();

                    // Comparing from the literal side also handles a null code, which counts as
                    // failure.
                    if ("200".equals(code)) {
                        app.getLoadingState().clear();
                        app.getUiController().refresh();
                        registerPaymentListener();
                    } else {
                        registerAccountListener();
                    }
                    app.getNavigator().stopLoading();
                }
        );
    }

    public final void trackPaymentReceived(MetricsTracker tracker) {
        tracker.newScreenView("activity details")
                .setDimension6("payment received")
                .send();
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    public static class CancelAlertListener extends MessageDialogFragment {
        @Override
        public void trackNegative(MetricsTracker tracker) {
            tracker.newEventWithLabels("activity", "cancel payment alert", "tap cancel").send();
        }

        @Override
        public void trackPositive(MetricsTracker tracker) {
            tracker.newEventWithLabels("activity", "cancel payment alert", "tap ok").send();
        }

        @Override
        public void trackShown(MetricsTracker tracker) {
            tracker.newScreenView("cancel payment alert").send();
        }
    }

}
