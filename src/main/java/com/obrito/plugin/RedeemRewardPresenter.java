package com.obrito.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * View presenter for viewing Certificate details to redeem the certificate
 * as a reward.
 */
public class RedeemRewardPresenter implements ViewFactory2, CardBinder {

    /**
     * A weak reference keeps the presenter from holding the view alive. It is empty until
     * createView runs.
     */
    public WeakReference<RewardCertificateView> viewRef = new WeakReference<>(null);
    public final PlugInCore host;
    public MetricsTracker tracker;
    public Certificate certificate;

    /**
     * Constructs a new RedeemRewardPresenter with a user certificate
     * @param host Plug-in host application
     * @param certificate Certificate details used to display the view data
     */
    public RedeemRewardPresenter(PlugInCore host, Certificate certificate) {
        this.host = host;
        this.tracker = host.getPluginConfig();
        this.certificate = certificate;
    }

    @Override
    public RewardCertificateView createView(Context context) {
        final RewardCertificateView view = new RewardCertificateView(context, this);
        viewRef = new WeakReference<>(view);
        bindView(view);

        // A screen view is sent on every createView. Its value uses the current value, while the
        // copy event below uses the issued value.
        tracker.newScreenView("redeem rewards")
                .setDimension1(certificate.getId())
                .setDimension2(formatRewardLabel(certificate.getCurrentValue())).send();

        return view;
    }

    /**
     * Presents the reward details of the certificate.
     * @param view Reward View to bind and update with the RedeemRewardPresenter
     */
    public void bindView(RewardCertificateView view) {
        final ConfigManager2 config = host.getNetworkClient();

        view.applyStrings(config);
        view.bindCertificate(buildViewModel(config));
        view.setRewardBanner(host);
    }

    @Override
    public void bindView(ToolbarController toolbar) {
        final ConfigManager2 config = host.getNetworkClient();
        ContentItem viewTitle = config.getContent("rewards", "redemptionView", "title");

        toolbar.setTitle(viewTitle.getText());
    }

    @Override
    public boolean consumesBack() {
        return true;
    }

    /**
     * Gets the certificate in the redemption view.
     * @return The certificate
     */
    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Creates a display model for the certificate view.
     * @param config Wallet configuration
     * @return New certificate details for binding to the view
     */
    public RewardCertificateView.CertificateDetails buildViewModel(ConfigManager2 config) {
        RewardCertificateView.CertificateDetails details =
                new RewardCertificateView.CertificateDetails();

        details.setCode(certificate.getId());
        // Barcode display defaults to on when the flag is missing.
        details.setScannable(config.getFeatures().getBoolean("rewardsBarcodeEnabled", true));
        details.setHeader(config.getBusinessRules().getValue("constants", "rewardsBarcodeType"));
        // The title shows the issued value, not the current value.
        details.setTitle(CurrencyFormatter.formatRewardValue(certificate.getIssuedValue()));

        ContentItem expirationLabel = config.getContent("rewards", "redemptionView", "expirationLabel");

        details.setSubtext(String.format("%s %s", expirationLabel.getText(), certificate.getExpirationDate()));

        return details;
    }

    /**
     * Copies the redemption code of the reward onto the device's clipboard.
     */
    public void copyRedemptionCode() {
        String redemptionCode = certificate.getId();

        // The application context is used for both the clipboard and the toast.
        ClipboardManager clipboardManager = (ClipboardManager)host.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Redemption Code", redemptionCode);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(host.getAppContext(),"Copied to clipboard.",Toast.LENGTH_SHORT).show();

        // The redemption code itself is sent as dimension 1 of the event.
        tracker.newEventWithLabels("rewards", "copy reward code", "tap")
                .setDimension1(redemptionCode)
                .setDimension2(formatRewardLabel(certificate.getIssuedValue()))
                .send();
    }

    /**
     * Formats an event label for an award
     * @param value Reward value
     * @return The reward formatted as a label to be sent as an event dimension
     */
    public String formatRewardLabel(int value) {
        return String.format("%s Reward", CurrencyFormatter.formatRewardValue(value));
    }
}
