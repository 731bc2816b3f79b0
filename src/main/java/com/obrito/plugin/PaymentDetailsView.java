/*
 * Shows the details of one payment: amount, scheduled and processed dates, description, status and
 * a cancel button. bindPayment fills it from a Transaction. bindTransaction fills it from a push
 * notification and hides the status and cancel groups. Both style the views first, then set the
 * data, then wire the cancel button, whose tap goes to the PaymentDetailsPresenter set through
 * setListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;

import com.obrito.plugin.utility.SypiLog;

public class PaymentDetailsView extends ScrollView {

    //payment container
    public View divider0;
    public View paymentHeaderContainer;
    public ViewGroup paymentContainer;
    public TextView amountLabel;
    public TextView amountValue;
    public TextView descriptionLabel;
    public TextView descriptionValue;
    public TextView scheduledDateLabel;
    public TextView scheduledDateValue;
    public TextView processedDateLabel;
    public TextView processedDateValue;
    /**
     * Constraint layout groups, so one visibility call toggles every view each group references.
     */
    public Group statusGroup, cancelButtonGroup;
    public TextView statusLabel;
    public TextView statusValue;
    public AppCompatButton cancelPaymentButton;

    public PaymentDetailsPresenter listener;

    public PaymentDetailsView(Context context) {
        super(context);
        bindViews(context);
    }

    /**
     * Labels take their style from "activity" content keys, while each value uses the on-surface
     * text style. The cancel button is given the disabled style here.
     */
    private void setStyle(ConfigManager2 config){

        FormStyle styles = config.getStyles();

        styles.applyMainBackground(paymentHeaderContainer);
        paymentContainer.setBackgroundColor(styles.getSurfaceColor());

        config.getContent("activity", "paymentDetails", "amount").applyLinkStyle(amountLabel);
        styles.applyOnSurfaceText(amountValue);

        config.getContent("activity", "paymentDetails", "scheduledDate").applyLinkStyle(scheduledDateLabel);
        styles.applyOnSurfaceText(scheduledDateValue);

        config.getContent("activity", "paymentDetails", "processedDate").applyLinkStyle(processedDateLabel);
        styles.applyOnSurfaceText(processedDateValue);

        config.getContent("activity", "paymentDetails", "description").applyLinkStyle(descriptionLabel);
        styles.applyOnSurfaceText(descriptionValue);

        config.getContent("activity", "transactionDetails", "status").applyLinkStyle(statusLabel);
        styles.applyOnSurfaceText(statusValue);

        config.getContent("activity", "cancelPayment", "cancelPaymentButton").applyDisabledStyle(cancelPaymentButton);

        //dividers
        setDividerColor(styles.getQuaternaryColor());
    }

    /**
     * Inflates before looking up children, since every findViewById here depends on the inflated
     * layout.
     */
    public final void bindViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_payment_details_view, this, true);

        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setFillViewport(true);

        paymentHeaderContainer = findViewById(R.id.payment_details_header_container);
        divider0 = findViewById(R.id.divider0);
        paymentContainer = findViewById(R.id.payment_details_container);
        amountLabel = findViewById(R.id.amount_label);
        amountValue = findViewById(R.id.amount_value);
        scheduledDateLabel = findViewById(R.id.scheduled_date_label);
        scheduledDateValue = findViewById(R.id.scheduled_date_value);
        processedDateLabel = findViewById(R.id.processed_date_label);
        processedDateValue = findViewById(R.id.processed_date_value);
        descriptionLabel = findViewById(R.id.description_label);
        descriptionValue = findViewById(R.id.description_value);
        statusLabel = findViewById(R.id.status_label);
        statusValue = findViewById(R.id.status_value);
        statusGroup  = findViewById(R.id.status_group);
        cancelPaymentButton = findViewById(R.id.cancel_payment_button);
        cancelButtonGroup = findViewById(R.id.cancel_button_group);
    }

    public void bindPayment(ConfigManager2 config, Transaction payment){
        setStyle(config);
        showPaymentDetails(payment);
        setCancelClick();
    }

    /**
     * hideStatusGroups runs last, after setCancelClick, so the cancel group stays hidden even
     * though its click is wired.
     */
    public void bindTransaction(ConfigManager2 config, TransactionPushNotification transaction){
        setStyle(config);
        showTransaction(transaction);
        setCancelClick();
        hideStatusGroups();
    }


    /**
     * With a null amount nothing is filled in and only a debug line is logged. Otherwise the
     * purchase date is shown as the processed date, and the scheduled-date row and its divider are
     * removed.
     */
    public final void showTransaction(TransactionPushNotification transaction) {
        if (transaction.getAmount() != null) {
            SypiLog.d("RLTL", getClass().getCanonicalName() + " :: TransactionPushNotification :: " + transaction.getAmount());

            amountValue.setText(ViewAccessibility.formatCents(transaction.getAmount()));

            String purchaseDate = formatDate(transaction.getPurchaseDate());
            processedDateValue.setText(purchaseDate);

            descriptionValue.setText(getTransactionTitle(transaction));

            // Hide elements relating to the scheduled payments
            divider0.setVisibility(View.GONE);
            scheduledDateLabel.setVisibility(View.GONE);
            scheduledDateValue.setVisibility(View.GONE);

        } else {
            SypiLog.d("RLTL", getClass().getCanonicalName() + " :: TransactionPushNotification :: null amount");
        }
    }

    /**
     * Falls back to "Payment" when the merchant name is empty.
     */
    public final String getTransactionTitle(TransactionPushNotification transaction) {
        String name = "Payment";
        if( !transaction.getMerchantName().isEmpty() ){
            name = transaction.getMerchantName();
        }
        return name;
    }

    public final void hideStatusGroups() {
        statusGroup.setVisibility(View.GONE);
        cancelButtonGroup.setVisibility(View.GONE);
    }

    /**
     * The scheduled-date row and divider0 are shown only when the formatted scheduled date is
     * non-empty. Terminal statuses show the posted date in the processed-date slot; other statuses
     * show their own label resource there instead. Cancel visibility is decided last, from the
     * same status.
     */
    public final void showPaymentDetails(Transaction payment){
        String amount = ViewAccessibility.formatCents(payment.getAmount());
        amountValue.setText(amount);

        String scheduled = formatDate(payment.getScheduledDate());
        scheduledDateValue.setText(formatDate(payment.getScheduledDate()));

        if(!TextUtils.isEmpty(scheduled)){
            divider0.setVisibility(VISIBLE);
            scheduledDateValue.setVisibility(View.VISIBLE);
            scheduledDateLabel.setVisibility(View.VISIBLE);
        }else{
            divider0.setVisibility(View.GONE);
            scheduledDateValue.setVisibility(View.GONE);
            scheduledDateLabel.setVisibility(View.GONE);
        }

        //payment status
        Transaction.TransactionStatus status = payment.getTransactionStatus();
        // The status text is the enum constant's name passed through capitalizeFirst.
        statusValue.setText(ViewAccessibility.capitalizeFirst(status.name()));

        if(status.isTerminal()){
            processedDateValue.setText(formatDate(payment.getPostedDate()));
        }else{
            //payments not yet processed show the status label instead of a date
            processedDateValue.setText(payment.getTransactionStatus().getLabelRes());
        }

        descriptionValue.setText(payment.getDescription());
        setCancelVisibility(status);
    }

    public final void setCancelClick(){
        cancelPaymentButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * Calls the presenter directly, so setListener must run before the button can be tapped.
     */
    public final void onCancelClick(View view){
        listener.showCancelDialog();
    }

    /**
     * Converts a month/day/year date with slashes into an abbreviated month name, an unpadded day
     * and a four-digit year.
     */
    public final String formatDate(String date){
        return ViewAccessibility.reformatDate("MM/dd/yyyy", "MMM d, yyyy", date);
    }

    public void setListener(PaymentDetailsPresenter listener) {
        this.listener = listener;
    }

    /**
     * Colors five dividers by id; divider0 is looked up again rather than taken from the cached
     * field.
     */
    public final void setDividerColor(int color){
        findViewById(R.id.divider0).setBackgroundColor(color);
        findViewById(R.id.divider1).setBackgroundColor(color);
        findViewById(R.id.divider2).setBackgroundColor(color);
        findViewById(R.id.divider3).setBackgroundColor(color);
        findViewById(R.id.divider4).setBackgroundColor(color);
    }

    /**
     * Only PENDING and SCHEDULED payments can be cancelled, so the cancel group is visible for
     * those two statuses and removed for all others.
     */
    public final void setCancelVisibility(Transaction.TransactionStatus status){
        if(status == Transaction.TransactionStatus.PENDING
                || status == Transaction.TransactionStatus.SCHEDULED){

            cancelButtonGroup.setVisibility(VISIBLE);

        }else{
            cancelButtonGroup.setVisibility(GONE);
        }
    }

}
