/*
 * Shows one card-transaction detail screen inside a scroll view, built from an inflated layout
 * whose child views are looked up once in initViews. Either bind or bindPush fills it, and both
 * apply setStyle first so labels and colours are set before values. bind shows a full transaction,
 * including status, an optional item summary and a recurring-charge badge. bindPush shows the
 * smaller set of fields carried by a push notification and hides the status and item-summary
 * sections.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import com.obrito.plugin.utility.SypiLog;

public class TransactionDetailsView extends ScrollView {
    public View headerContainer;
    public TextView transactionDateLabel;
    public TextView transactionDateValue;
    public TextView amountLabel;
    public TextView amountValue;
    public Group statusGroup;
    public TextView statusLabel;
    public TextView statusValue;
    public TextView processedDateLabel;
    public TextView processedDateValue;
    public TextView locationLabel;
    public TextView locationValue;

    public TextView itemSummaryLabel;
    public TextView itemSummaryDetails;
    public ViewGroup detailsContainer;
    public LinearLayout recurringContainer;
    public ImageView recurringIcon;
    public TextView recurringChargeText;
    public CardView itemSummaryCard;
    public ViewGroup itemSummaryContainer;

    public View divider;

    public TransactionDetailsView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        // The layout is inflated straight into this ScrollView, so all the ids below resolve
        // against its children.
        LayoutInflater.from(context).inflate(R.layout.sypi_transaction_details_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fill-viewport stretches the content to at least the screen height when the details are
        // short.
        setFillViewport(true);


        headerContainer = findViewById(R.id.transaction_details_header_container);

        // This is the same divider1 that setDividerColor colours. bindPushData hides it together
        // with the processed-date row.
        divider = findViewById(R.id.divider1);
        detailsContainer = findViewById(R.id.transaction_details_container);
        itemSummaryContainer = findViewById(R.id.item_summary_container);


        amountLabel = findViewById(R.id.amount_label);
        amountValue = findViewById(R.id.amount_value);

        recurringContainer = findViewById(R.id.llRecurringChargeContainer);
        recurringIcon = findViewById(R.id.ivRecurringCharge);
        recurringChargeText = findViewById(R.id.tvRecurringCharge);

        transactionDateLabel = findViewById(R.id.transaction_date_label);
        transactionDateValue = findViewById(R.id.transaction_date_value);


        processedDateLabel = findViewById(R.id.processed_date_label);
        processedDateValue = findViewById(R.id.processed_date_value);


        locationLabel = findViewById(R.id.location_label);
        locationValue = findViewById(R.id.location_value);


        //item summary stuff
        itemSummaryCard = findViewById(R.id.item_summary_cardView);
        itemSummaryLabel = findViewById(R.id.item_summary_label);
        itemSummaryDetails = findViewById(R.id.item_summary_details);

        statusLabel = findViewById(R.id.status_label);
        statusValue = findViewById(R.id.status_value);

        statusGroup = findViewById(R.id.status_group);
    }

    public void bind(ConfigManager2 styler, Transaction transaction) {
        setStyle(styler);

        bindDetails(styler, transaction);
    }

    private void setStyle(ConfigManager2 styler) {
        FormStyle style = styler.getStyle();

        style.applyPrimaryViewBackground(this.headerContainer);
        style.applySurfaceBackground(this.detailsContainer);
        style.applySurfaceBackground(this.itemSummaryContainer);

        // Each label takes its text from the configured content under
        // activity/transactionDetails/<key>, while its value view only gets the on-surface text
        // style.
        styler.getContent("activity", "transactionDetails", "amount").bindLabel(this.amountLabel);
        style.applyOnSurfaceText(this.amountValue);

        styler.getContent("activity", "transactionDetails", "transactionDate").bindLabel(this.transactionDateLabel);
        style.applyOnSurfaceText(this.transactionDateValue);

        styler.getContent("activity", "transactionDetails", "processedDate").bindLabel(this.processedDateLabel);
        style.applyOnSurfaceText(this.processedDateValue);

        styler.getContent("activity", "transactionDetails", "location").bindLabel(this.locationLabel);
        style.applyOnSurfaceText(this.locationValue);

        styler.getContent("activity", "transactionDetails", "status").bindLabel(this.statusLabel);
        style.applyOnSurfaceText(this.statusValue);

        styler.getContent("activity", "transactionDetails", "itemSummary").bindLabel(this.itemSummaryLabel);
        style.applyOnSurfaceText(this.itemSummaryDetails);
        // The item-summary text is drawn at 60% opacity.
        itemSummaryDetails.setAlpha(.6f);



        style.applyBackgroundTint(this.recurringContainer, "quaternary");
        style.applyBackgroundTint(this.recurringIcon,  "primary");

        // The quaternary colour is used both for the recurring container tint and for all four
        // dividers.
        int contentColor = style.getQuaternaryColor();

        setDividerColor(contentColor);
    }

    public final void setDividerColor(int contentColor) {
        // All four divider ids, divider0 to divider3, must exist in the inflated layout.
        findViewById(R.id.divider0).setBackgroundColor(contentColor);
        findViewById(R.id.divider1).setBackgroundColor(contentColor);
        findViewById(R.id.divider2).setBackgroundColor(contentColor);
        findViewById(R.id.divider3).setBackgroundColor(contentColor);
    }

    public void bindPush(ConfigManager2 styler, TransactionPushNotification transactionPush) {
        setStyle(styler);

        bindPushData(transactionPush);

        // Status and item summary are hidden after the push data is bound, since a push
        // notification carries neither.
        hideSections();
    }

    public final void bindDetails(ConfigManager2 styler, Transaction transaction) {

        // The amount is passed to formatCents, which takes a value in cents.
        String priceText = ViewAccessibility.formatCents(transaction.getAmount());
        amountValue.setText(priceText);

        String transactionDate = formatDate(transaction.getEffectiveDate());
        transactionDateValue.setText(transactionDate);
        // The processed date shows the same effective date as the transaction date, since the
        // transaction offers only that one date here.
        processedDateValue.setText(transactionDate);

        locationValue.setText(transaction.getDescription());

        // getTransactionStatus() must be non-null.
        statusValue.setText(transaction.getTransactionStatus().getDisplayName());

        String skuDetails = transaction.getSkuDetails();
        boolean isSkuDetailsAvailable = !TextUtils.isEmpty(skuDetails);
        boolean isSkuFeatureEnabled = styler.getFeatureToggles().isEnabled("skuDetails", false);
        // The item summary appears only when the skuDetails feature toggle is on (it defaults to
        // off when not configured) and the transaction has non-empty SKU text. Otherwise the whole
        // card is hidden.
        if(isSkuFeatureEnabled && isSkuDetailsAvailable){
            itemSummaryDetails.setText(skuDetails);
            itemSummaryCard.setVisibility(VISIBLE);
        } else {
            itemSummaryCard.setVisibility(GONE);
        }

        // The recurring flag is unboxed in bindRecurringCharge, so it must be non-null.
        bindRecurringCharge(styler, transaction.getRecurringTransaction());
    }

    public final void hideSections() {
        statusGroup.setVisibility(GONE);
        itemSummaryContainer.setVisibility(GONE);
    }

    public final void bindPushData(TransactionPushNotification transactionPush) {

        // With no amount, nothing is bound and the fields keep their inflated defaults; only a
        // debug line is logged.
        if (transactionPush.getAmount() != null) {
            SypiLog.d("RLTL", this.getClass().getCanonicalName()+" :: TransactionPushNotification :: "+ transactionPush.getAmount());

            // The amount is truncated to an int before it is formatted as cents.
            amountValue.setText(ViewAccessibility.formatCents(transactionPush.getAmount().intValue()));
            String transactionDate = formatDate(transactionPush.getPurchaseDate());

            transactionDateValue.setText(transactionDate);

            divider.setVisibility(GONE);
            processedDateLabel.setVisibility(GONE);
            processedDateValue.setVisibility(GONE);

            locationValue.setText(transactionPush.getMerchantName());
            recurringContainer.setVisibility(GONE);
        } else {
            SypiLog.d("RLTL", this.getClass().getCanonicalName()+" :: TransactionPushNotification :: null amount");
        }
    }

    public final String formatDate(String dateString) {
        // Converts a slash-separated month/day/year string into an abbreviated month name followed
        // by the day without a leading zero and the year.
        return ViewAccessibility.reformatDate("MM/dd/yyyy", "MMM d, yyyy", dateString);
    }

    public final void bindRecurringCharge(ConfigManager2 styler, Boolean recurring) {
        if (recurring) {
            this.recurringContainer.setVisibility(VISIBLE);
            // The icon and description text are set and made visible each time a recurring charge
            // is bound, so a reused view always shows the full badge.
            this.recurringIcon.setImageResource(R.drawable.ic_sypi_recurring_charge);
            this.recurringIcon.setVisibility(VISIBLE);
            recurringChargeText.setVisibility(VISIBLE);
            styler.getContent("activity", "transactionDetails", "recurringChargeDescription").bindDescription(recurringChargeText);
        } else {
            this.recurringContainer.setVisibility(GONE);
        }
    }

    /**
     * These getters expose the bound value views so their text can be read after bind or bindPush.
     */
    public TextView getAmountValue() {
        return amountValue;
    }

    public TextView getItemSummaryDetails() {
        return itemSummaryDetails;
    }

    public TextView getLocationValue() {
        return locationValue;
    }

    public TextView getProcessedDateValue() {
        return processedDateValue;
    }

    public TextView getTransactionDateValue() {
        return transactionDateValue;
    }

    public TextView getTvRecurringCharge() {
        return recurringChargeText;
    }

    public TextView getTvStatusValue() {
        return statusValue;
    }
}
