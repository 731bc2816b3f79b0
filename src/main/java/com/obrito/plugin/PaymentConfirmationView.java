/*
 * Shows a payment confirmation card: it inflates labelled rows for amount, funding source, date
 * and confirmation number, fills the values from a BillingAccount, and styles the header, labels,
 * footer and done button from configured content. The constructor inflates the rows and hides the
 * secondary button, so bindPayment and applyTheme can be called as soon as the view exists.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

public class PaymentConfirmationView extends FloatingCardView {

  public PaymentConfirmationView(Context context) {
    this(context, null);
  }

  /**
   * Adds the inflated layout as the card's content and looks up the eight label and value views;
   * the constructor calls it before any binding.
   */
  public final void bindViews() {
    addContent(
        LayoutInflater.from(getContext())
            .inflate(R.layout.sypi_payment_confirmation_view, this, false));
    amountLabel = findViewById(R.id.payment_confirmation_amount_label);
    sourceLabel = findViewById(R.id.payment_confirmation_source_label);
    dateLabel = findViewById(R.id.payment_confirmation_date_label);
    confNumberLabel = findViewById(R.id.payment_confirmation_conf_number_label);

    amountValue = findViewById(R.id.payment_confirmation_amount_value);
    sourceValue = findViewById(R.id.payment_confirmation_source_value);
    dateValue = findViewById(R.id.payment_confirmation_date_value);
    confNumberValue = findViewById(R.id.payment_confirmation_conf_number_value);
  }

  public PaymentConfirmationView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PaymentConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    bindViews();
    setSecondaryVisible(false);
  }

  public void bindPayment(BillingAccount payment) {
    // A null payment leaves the values as they were.
    if (payment == null) {
      return;
    }
    // The amount is held in cents and formatted by ViewAccessibility.formatCents.
    amountValue.setText(
        ViewAccessibility.formatCents(payment.getAmountCents()));
    sourceValue.setText(payment.findSelectedBank().getNickNameWithLast4AccountNumbers());
    dateValue.setText(payment.getScheduledDateFormatted());
    confNumberValue.setText(payment.getPaymentDateText());
  }

  @Override
  public void applyTheme(ConfigManager2 strings) {
    // With no content source or no styles, the whole theming step is skipped, including the card's
    // own theme from the superclass.
    if (strings == null || strings.getStyles() == null) {
      return;
    }
    super.applyTheme(strings);
    ContentItem header = strings.getContent("payment", "confirmation", "header");
    setHeaderText(header.getValue(), header.getAccessibilityLabel());
    setHeaderIcon(R.drawable.sypi_ic_success_big);

    strings.getContent("payment", "confirmation", "amountLabel")
        .applyLinkStyle(amountLabel);
    strings.getContent("payment", "confirmation", "dateLabel")
        .applyLinkStyle(dateLabel);
    strings.getContent("payment", "confirmation", "sourceLabel")
        .applyLinkStyle(sourceLabel);
    strings.getContent("payment", "confirmation", "confirmationNumberLabel")
        .applyLinkStyle(confNumberLabel);
    // footerText and primaryButton come from FloatingCardView; the message fills the footer and
    // the done-button content styles the primary button.
    strings.getContent("payment", "confirmation", "message")
        .bindText(footerText);
    strings.getContent("payment", "confirmation", "doneButton")
        .applyOutlineStyle(primaryButton);

    strings.getStyles().applyValueStyle(amountValue);
    strings.getStyles().applyValueStyle(dateValue);
    strings.getStyles().applyValueStyle(sourceValue);
    strings.getStyles().applyValueStyle(confNumberValue);
  }

  public TextView amountLabel;
  public TextView sourceLabel;
  public TextView dateLabel;
  public TextView confNumberLabel;

  public TextView amountValue;
  public TextView sourceValue;
  public TextView dateValue;
  public TextView confNumberValue;
}
