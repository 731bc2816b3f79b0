/*
 * Shows the details screen for one activity entry, built either from a transaction or from a push
 * notification payload. Each constructor sets exactly one of transaction and detailsModel and
 * leaves the other null. createView tests detailsModel for null to choose both the view binding
 * and the analytics screen view. The toolbar title comes from the content provider, and dismiss
 * reports the back tap as an analytics event.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

public class ActivityDetailsPresenter implements ViewFactory2, CardBinder, Dismissible {

    public final PlugInCore host;
    public final ConfigManager2 textProvider;
    public final Transaction transaction;
    public final TransactionPushNotification detailsModel;

    public ActivityDetailsPresenter(PlugInCore host, Transaction transaction) {
        this.host = host;
        textProvider = host.getNetworkClient();
        // A null transaction is replaced by one built from an empty JSON object, so createView and
        // trackTransactionState read it without null checks.
        this.transaction = transaction != null ? transaction : new Transaction(new JsonObject());
        detailsModel = null;
    }

    @Override
    public boolean consumesBack() {
        return false;
    }

    @Override
    public TransactionDetailsView createView(Context context) {
        TransactionDetailsView view = createActivityView(context);

        // detailsModel is null only when the transaction constructor was used, because the push
        // constructor always builds one.
        if (detailsModel == null) {
            view.bind(textProvider, transaction);
            trackTransactionState(host.getPluginConfig());
        } else {
            view.bindPush(textProvider, detailsModel);
            trackApproval(host.getPluginConfig());
        }
        return view;
    }

    @Override
    public void bindView(ToolbarController controller) {
        Toolbar toolbar = controller.getToolbar();
        ContentItem item = textProvider.getContent("activity", "transactionDetails", "screenTitle");
        item.bindToolbar(toolbar);
    }

    @Override
    public void dismiss() {
        host.getPluginConfig()
                .newEventWithLabels("activity", "activity details navigation", "tap back")
                .send();
    }

    public ActivityDetailsPresenter(PlugInCore host, JsonObject pushObject) {
        this.host = host;
        textProvider = host.getNetworkClient();
        transaction = null;
        // As in the transaction constructor, a null payload becomes an empty JSON object, so
        // detailsModel is never null here and createView takes the push branch.
        detailsModel = (pushObject != null) ? new TransactionPushNotification(pushObject) : new TransactionPushNotification(new JsonObject());
    }

    public TransactionDetailsView createActivityView(Context context) {
        return new TransactionDetailsView(context);
    }

    private void trackTransactionState(MetricsTracker tracker) {
        TrackingEvent e = tracker.newScreenView("activity details");
        // The status picks the dimension-6 label, processed or pending; both branches send the
        // payment id as dimension 1 before the one send.
        if (transaction.getTransactionStatus().isProcessed()) {
            e.setDimension1(transaction.getPaymentId()).setDimension6("processed transaction");
        } else {
            e.setDimension1(transaction.getPaymentId()).setDimension6("pending transaction");
        }
        e.send();
    }

    private void trackApproval(MetricsTracker tracker) {
        TrackingEvent e = tracker.newScreenView("activity details");
        e.setDimension6("transaction approved");
        e.send();
    }

}
