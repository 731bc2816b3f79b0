/*
 * A dialog fragment for the maintenance notice, in one of two modes. If a downtime payment URL
 * rule and a payment label both exist, it shows a payment link; otherwise it shows a
 * customer-service phone link. attach must supply the PlugInCore before setupDialog runs, because
 * setupDialog and the click handlers use it. Each mode sends a "maintenance alert" screen view
 * with the description, and hides the other mode's views. onResume resizes the window width after
 * the dialog is shown.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

public class MaintenanceDialog extends DialogFragment implements SessionAware {
    public View dialogView;
    public ViewGroup container;
    public AppCompatButton confirmButton;
    public TextView paymentButton;
    public TextView messageView;
    public TextView phoneView;
    public LinearLayout phoneLink;
    public ImageView downtimeIcon;
    public ImageView phoneIcon;
    public String paymentUrl;
    public String descriptionHtml;
    public PlugInCore app;

    @Override
    public void attach(PlugInCore sc) {
        app = sc;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        int largeMargin = (int) getResources().getDimension(R.dimen.sypi_margin_large);
        int horizontalMargin = (int) getResources().getDimension(R.dimen.sypi_margin_horizontal);
        // Screen width minus both horizontal margins plus one large margin. Example: 1080 px wide,
        // 48 px horizontal and 32 px large gives 1080 - 96 + 32 = 1016.
        params.width = Resources.getSystem().getDisplayMetrics().widthPixels - (horizontalMargin * 2) + largeMargin;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The view is inflated with no parent and is attached later by setContentView.
        dialogView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.sypi_maintenance_view, null);
        container = dialogView.findViewById(R.id.container);
        confirmButton = (AppCompatButton) dialogView.findViewById(R.id.btnConfirmation);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the tap is tracked.
                dismiss();
                app.pluginConfig()
                        .newEvent()
                        .setHitType(TrackingEvent.HitType.Event)
                        .setEventCategory("login")
                        .setEventAction("click on got it button")
                        .setEventLabel("tap")
                        .send();
            }
        });

        // Taps outside the dialog are ignored, so the confirm button is the in-dialog way to close
        // it.
        dialog.setCanceledOnTouchOutside(false);

        downtimeIcon = (ImageView) dialogView.findViewById(R.id.ivDowntimePay);
        paymentButton = (TextView) dialogView.findViewById(R.id.tvMakeAPaymentButton);
        messageView = (TextView) dialogView.findViewById(R.id.tvMessage);
        phoneLink = (LinearLayout) dialogView.findViewById(R.id.llPhoneLink);
        phoneIcon = (ImageView) dialogView.findViewById(R.id.ivPhoneIcon);
        phoneView = (TextView) dialogView.findViewById(R.id.tvPhone);

        dialog.setContentView(dialogView);
        // Fields must already be bound, because showMaintenance uses them directly.
        showMaintenance(app.getNetworkClient(), app.getConfigManager());
    }

    public void showMaintenance(ConfigManager2 client, PlugInInitializer initializer) {
        TextView headerView = (TextView) dialogView.findViewById(R.id.tvHeader);
        TextView customerServiceHeaderView = (TextView) dialogView.findViewById(R.id.tvCustomerServiceHeader);

        container.setBackgroundColor(client.getStyles().getBackgroundColor());
        client.getContent("maintenance", "maintenanceButton").applyOutlineStyle(confirmButton);

        final ContentItem downtimePay = client.getContent("maintenance", "downtimePay");
        downtimePay.applyTextColor(paymentButton);
        paymentUrl = client.getBusinessRules().getRule("downtimePay");
        // Every {client_id} in the rule is replaced with the environment id; with id 42,
        // "x{client_id}" becomes "x42". A missing rule stays null.
        paymentUrl = paymentUrl == null ? null : paymentUrl.replace("{client_id}", String.valueOf(initializer.getEnvironmentId()));
        // Payment mode needs both a non-empty URL and a non-empty label; otherwise the phone mode
        // in the else branch is used.
        if (paymentUrl != null && !paymentUrl.isEmpty() && !downtimePay.getValue().isEmpty()) {

            client.getContent("maintenance", "downtimeTitle").applyDefaultStyle(headerView);
            descriptionHtml = client.getContent("maintenance", "downtimeDescription").getValue();
            client.getStyles().applyTextStyle(messageView);

            // The description is stored content with HTML markup, rendered as styled text.
            messageView.setText(Html.fromHtml(descriptionHtml));
            downtimeIcon.setColorFilter(client.getStyles().getAccentColor());
            SpannableString spanString = new SpannableString(downtimePay.getValue());
            // The underline spans the whole label so it reads as a link.
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            paymentButton.setText(spanString);
            paymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // paymentUrl is read when tapped, so it reflects the value set above.
                    ViewAccessibility.openUrl(paymentUrl);

                    app.pluginConfig()
                            .newEvent()
                            .setHitType(TrackingEvent.HitType.Event)
                            .setEventCategory("login")
                            .setEventAction("make a downtime payment")
                            .setEventLabel("tap")
                            .send();
                }
            });

            app.pluginConfig()
                    .newEvent()
                    .setHitType(TrackingEvent.HitType.ScreenView)
                    .setScreenName("maintenance alert")
                    .setDimension7(descriptionHtml)
                    .send();

            // Views for the phone mode are hidden so that only the payment link shows.
            customerServiceHeaderView.setVisibility(View.GONE);
            phoneLink.setVisibility(View.GONE);
            phoneIcon.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
        } else {
            client.getContent("maintenance", "maintenanceHeader").applyDefaultStyle(headerView);
            client.getContent("maintenance", "customerService", "header").applyDefaultStyle(customerServiceHeaderView);
            descriptionHtml = client.getContent("maintenance", "maintenanceMessage").getValue();
            client.getStyles().applyTextStyle(messageView);

            messageView.setText(Html.fromHtml(descriptionHtml));

            phoneView.setTextColor(client.getStyles().getAccentColor());
            // The number is read once and captured by the click handler.
            final String phoneNumber = client.getBusinessRules().getRuleValue("constants", "phoneNumber", "customerService");
            phoneView.setText(client.getContent("maintenance", "contactUs").getValue());
            client.getStyles().applyIconStyle(phoneIcon, "primary");
            phoneLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewAccessibility.dialPhone(phoneNumber);
                    // Example: number "5550100" gives the label "tap 5550100".
                    String label = String.format("tap %s", phoneNumber);

                    app.pluginConfig()
                            .newEventWithLabels("login", "contact customer service", label)
                            .send();
                }
            });

            app.pluginConfig()
                    .newEvent()
                    .setHitType(TrackingEvent.HitType.ScreenView)
                    .setScreenName("maintenance alert")
                    .setDimension7(descriptionHtml)
                    .send();

            // Payment-mode views are hidden so that only the phone link shows.
            downtimeIcon.setVisibility(View.GONE);
            paymentButton.setVisibility(View.GONE);
        }
    }
}
