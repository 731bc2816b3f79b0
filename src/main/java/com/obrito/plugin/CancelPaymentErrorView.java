/*
 * Inflates the cancel payment error layout into itself, keeps references to its child views and
 * wires the done button. applyTheme stores the content manager, styles the background, header,
 * text, link colour and phone icon, and then calls bindText. bindText fills every text from
 * content keys and makes the number tappable. Done and phone taps go to the CancelPaymentPresenter
 * given through setListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * View showing the cancel payment error message, the customer service contact
 * and a done button.
 */
public class CancelPaymentErrorView extends LinearLayout {

    // data members
    public CancelPaymentPresenter listener;
    public View background;
    public LinearLayout headerContainer;
    public TextView headerText;
    public TextView processedMessageText;
    public TextView contactCsText;
    public TextView csLabel;
    public TextView csWorkHours;
    public TextView csNumber;
    public ImageView csPhoneIcon;
    public AppCompatButton doneButton;
    /**
     * Content manager kept from the last applyTheme call.
     */
    public ConfigManager2 resources;

    public CancelPaymentErrorView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        // Attached to this layout, so the findViewById calls below find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.sypi_cancel_payment_error_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        background = findViewById(R.id.background);
        headerContainer = (LinearLayout) findViewById(R.id.cancel_payment_header_container);
        headerText = (TextView) findViewById(R.id.cancel_payment_header_text);
        processedMessageText = (TextView) findViewById(R.id.cancel_error_payment_processed_message);
        contactCsText = (TextView) findViewById(R.id.contact_cs);
        csLabel = (TextView) findViewById(R.id.cs_label);
        csWorkHours = (TextView) findViewById(R.id.cancel_error_cs_work_hours);
        csNumber = (TextView) findViewById(R.id.cancel_payment_cs_number);
        csPhoneIcon = (ImageView) findViewById(R.id.cancel_error_cs_phone_icon);
        doneButton = (AppCompatButton) findViewById(R.id.cancel_payment_done_button);
        // The listener field is an instance initializer, so it is already set when the constructor
        // body calls init.
        doneButton.setOnClickListener(doneClickListener);
    }

    public final void bindText(ConfigManager2 contentManager) {
        headerText.setText(contentManager.getContent("activity", "cancelPayment", "cancelPaymentError").getText());
        processedMessageText.setText(contentManager.getContent("activity", "cancelPayment", "cancelPaymentTryAgainText").getText());
        contactCsText.setText(contentManager.getContent("activity", "cancelPayment", "contactCustomerServiceText").getText());
        csLabel.setText(contentManager.getContent("activity", "cancelPayment", "customerServiceTitle").getText());
        csWorkHours.setText(contentManager.getContent("activity", "cancelPayment", "customerServiceHours").getText());

        // The number dialled comes from business rules, while the shown text comes from the
        // content "contactButton" entry, so the two are set separately.
        final String phoneNumber = contentManager.getBusinessRules().getValue("constants", "phoneNumber", "payment");
        String numberText = contentManager.getContent("error", "customerService", "contactButton").getText();
        csNumber.setText(numberText);
        ConfigManager2.underlineText(csNumber, numberText);
        // The number is captured when bindText runs; a later call replaces this listener with the
        // new number.
        csNumber.setOnClickListener((v) -> onPhoneClick(phoneNumber, v));
        contentManager.getContent("activity", "cancelPayment", "doneButton").applyTo(doneButton);
    }

    public void setListener(CancelPaymentPresenter listener) {
        this.listener = listener;
    }

    public void applyTheme(ConfigManager2 resources) {
        this.resources = resources;

        // set the view background color
        resources.getStyles().applyBackground(background);
        resources.getStyles().applyBackground(headerContainer);
        resources.getStyles().applyTextStyle(headerText);
        ViewUtils.tintCompoundDrawables(headerText, resources.getStyles().getPrimaryColor());
        // The number takes the link colour, matching its underline, to show it can be tapped.
        csNumber.setTextColor(resources.getStyles().getLinkColor());

        // primary color tint for icons
        resources.getStyles().applyIconStyle(csPhoneIcon, "primary");

        // Texts are bound after styling, so every applyTheme call also refreshes the copy.
        bindText(resources);
    }

    //region DoneClick

    public View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before setListener has run are ignored.
            if (null != listener) {
                listener.onDoneTapped();
            }
        }
    };
    //endregion - DoneClick

    //region PhoneClick

    public final void onPhoneClick(String phoneNumber, View v) {
        // The raw business-rule number goes to the presenter, which decides how to open it.
        listener.openLink(phoneNumber);
    }
    //endregion - PhoneClick
}
