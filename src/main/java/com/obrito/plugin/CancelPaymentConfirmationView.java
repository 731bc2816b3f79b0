/*
 * Renders the success card shown after a payment is cancelled: amount, cancellation date,
 * confirmation number and a done button, with the card's secondary button hidden. Callers pass the
 * content config and the transaction to bindPayment. It applies the card theme, then fills each
 * label and value from content keys under activity/cancelPayment.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class CancelPaymentConfirmationView extends FloatingCardView {
    public TextView amountLabel;
    public TextView amountValue;
    public TextView cancellationDateLabel;
    public TextView dateValue;
    public TextView confNumberLabel;
    public TextView confNumberValue;

    public CancelPaymentConfirmationView(Context context) {
        // The one- and two-argument constructors chain to the three-argument one, so initViews and
        // hiding the secondary button happen on every construction path.
        this(context, null);
    }

    public CancelPaymentConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CancelPaymentConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setSecondaryVisible(false);
    }

    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and passed to addContent. The findViewById calls below
        // search this card, so they come after that call.
        View container = inflater.inflate(R.layout.sypi_cancel_payment_confirmation_view, this, false);
        addContent(container);
        amountLabel = findViewById(R.id.cancel_payment_amount_label);
        amountValue = findViewById(R.id.cancel_payment_amount_value);
        cancellationDateLabel = findViewById(R.id.cancel_payment_cancellation_date_label);
        dateValue = findViewById(R.id.cancel_payment_date_value);
        confNumberLabel = findViewById(R.id.cancel_payment_conf_number_label);
        confNumberValue = findViewById(R.id.cancel_payment_conf_number_value);
    }

    public void bindPayment(ConfigManager2 contentManager, Transaction payment) {
        super.applyTheme(contentManager);
        populate(contentManager, payment);
    }

    public final void populate(ConfigManager2 contentManager, Transaction payment) {
        FormStyle styles = contentManager.getStyles();
        ContentItem title = contentManager.getContent("activity", "cancelPayment", "cancelPaymentSuccess");
        setHeaderText(title.getValue(), title.getAccessibilityLabel());
        setHeaderIcon(R.drawable.sypi_ic_success_big);
        ContentItem amountLabelContent = contentManager.getContent("activity", "cancelPayment", "amount");
        amountLabelContent.applyLinkStyle(amountLabel);
        styles.applyOnSurfaceText(amountValue);
        // The amount goes through formatCents, so it is treated as a count of cents.
        amountValue.setText(ViewAccessibility.formatCents(payment.getAmount()));
        ContentItem cancellationDateContent = contentManager.getContent("activity", "cancelPayment", "cancellationDate");
        cancellationDateContent.applyLinkStyle(cancellationDateLabel);
        styles.applyOnSurfaceText(dateValue);
        // The cancellation date is the device's current date when populate runs, not a field of
        // the transaction.
        dateValue.setText(ViewAccessibility.formatDate("MMM d, yyyy", new Date()));
        ContentItem confirmationContent = contentManager.getContent("activity", "cancelPayment", "confirmationNumber");
        confirmationContent.applyLinkStyle(confNumberLabel);
        styles.applyOnSurfaceText(confNumberValue);
        // The payment id is shown as the confirmation number.
        confNumberValue.setText(payment.getPaymentId());
        ContentItem doneButton = contentManager.getContent("activity", "cancelPayment", "doneButton");
        // primaryButton is the inherited card button; here it gets the done label and style.
        doneButton.applyOutlineStyle(primaryButton);
    }
}
