/*
 * Shows a floating card for an internal server error during payment, with a header and warning
 * icon, one primary button, and an embedded message panel with customer-service text. applyTheme
 * fills all of this text from the "payment/internalServerError" content and reads the service
 * phone number. The panel's dial action passes that number to the card's listener when the
 * listener implements CallListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;

public class InternalServerErrorView2 extends FloatingCardView {
	public PaymentErrorView messageView;
	public String phoneNumber;

	/**
	 * A listener of this type also receives the dial action, along with the configured phone
	 * number.
	 */
	public interface CallListener extends FloatingCardView.OnButtonClickListener {
		void onDial(String phoneNumber);
	}

	public InternalServerErrorView2(Context ctx) { this(ctx, null); }

	public InternalServerErrorView2(Context ctx, AttributeSet attrs) { this(ctx, attrs, 0); }

	public InternalServerErrorView2(Context parent, AttributeSet attrs, int defStyle) {
		super(parent, attrs, defStyle);
		messageView = new PaymentErrorView(parent);
		messageView.setListener(this::dialCustomerService);
		addContent(messageView);

		// Only the primary button is shown.
		setSecondaryVisible(false);
	}

	@Override
	public void applyTheme(ConfigManager2 cm) {
		super.applyTheme(cm);

		ContentItem header = cm.getContent("payment", "internalServerError", "header");
		setHeaderText(header.getValue(), header.getAccessibilityLabel());
		setHeaderIcon(R.drawable.sypi_ic_warning_big);
		ContentItem buttonText = cm.getContent("payment", "internalServerError", "doneButton");
		buttonText.applyPrimaryButton(primaryButton);

		messageView.applyStyles(cm);
		cm.getContent("payment", "internalServerError", "message").bindText(messageView.getMessage());
		cm.getContent("payment", "internalServerError", "customerServiceLabel").bindText(messageView.getCustomerService());
		cm.getContent("payment", "internalServerError", "customerServiceHours").bindText(messageView.getCsWorkHours());
		cm.getContent("payment", "internalServerError", "contactUs").bindText(messageView.getCsPhone());

		// phoneNumber stays null until applyTheme runs, so a dial before theming passes null.
		phoneNumber = cm.getBusinessRules().getString("constants", "phoneNumber", "payment");
	}

	public void dialCustomerService() {
		// Listeners of any other type ignore the dial tap.
		if (listener instanceof InternalServerErrorView2.CallListener) {
			CallListener cl = (CallListener) listener;
			cl.onDial(phoneNumber);
		}
	}
}
