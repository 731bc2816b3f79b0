/*
 * Scroll view that shows a redeemed reward certificate: its code, a copy action, instructions,
 * expiry text, a banner and an optional barcode. The constructor inflates the layout and looks up
 * the child views before it takes the certificate from the RedeemRewardPresenter. Callers then
 * apply strings and call bindCertificate and setRewardBanner. A tap on the code row asks the
 * presenter to copy the code. The certificate survives state restore through a Bundle that wraps
 * the parent's state.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.dynatrace.android.callback.Callback;
import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.widget.BarcodeImageView;

public class RewardCertificateView extends NestedScrollView {
    public RedeemRewardPresenter controller;
    public CardView certificateCodeContainer;
    public CardView barcodeContainer;
    public TextView certificateCopyLabel;
    public TextView instructionsView;
    public TextView expirationLabel;
    public ImageView copyIcon;
    public TextView bannerHeader;
    public TextView bannerSubtext;
    public ConstraintLayout bannerContainer;
    public ImageView rewardsBanner;
    public BarcodeImageView barcodeImage;
    public ConstraintLayout certificateCodeLayout;
    public Certificate certificate;

    public RewardCertificateView(final Context context, final RedeemRewardPresenter controller) {
        super(context);
        // Views are inflated before the controller and certificate are set, so initViews must not
        // use either.
        initViews(context);
        this.controller = controller;
        certificate = controller.getCertificate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not the Bundle written by onSaveInstanceState goes straight to the
        // parent.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        // Replaces the certificate taken from the presenter with the saved one; these keys must
        // match onSaveInstanceState.
        certificate = (Certificate) bundle.getSerializable("current_reward_item");
        Parcelable superState = bundle.getParcelable("saved_instance");
        super.onRestoreInstanceState(superState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        // The parent's state is nested under its own key so both can be restored from one Bundle.
        bundle.putParcelable("saved_instance", superState);
        bundle.putSerializable("current_reward_item", certificate);
        return bundle;
    }

    public void initViews(Context context) {
        // Fills the parent and stretches the content to the viewport, so short content still fills
        // the screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);

        LayoutInflater.from(context).inflate(R.layout.sypi_redeem_reward_view, this, true);

        certificateCopyLabel = findViewById(R.id.tvCertificateCopyLabel);
        instructionsView = findViewById(R.id.tvRedemptionInstructions);
        expirationLabel = findViewById(R.id.tvExpirationLabel);
        bannerHeader = findViewById(R.id.tvBannerHeader);
        bannerSubtext = findViewById(R.id.tvBannerSubtext);
        certificateCodeContainer = findViewById(R.id.cvCertificateCodeContainer);
        barcodeContainer = findViewById(R.id.cvBarcodeContainer);
        barcodeImage = findViewById(R.id.ivBarcodeImage);
        copyIcon = findViewById(R.id.ivCopyIcon);
        rewardsBanner = findViewById(R.id.ivRewardsBanner);
        certificateCodeLayout = findViewById(R.id.certificateCodeLayout);
        bannerContainer = findViewById(R.id.bannerContainer);

        // Stays hidden until showBarcode gets a non-empty code and type.
        barcodeImage.setVisibility(View.GONE);

        // The click is wrapped in Callback enter and exit calls. The exit call runs whether the
        // handler returns or throws, and any throwable is rethrown.
        certificateCodeLayout.setOnClickListener(view -> {
            Callback.onClick_enter(view);
            try {
                onCertificateCodeClick(view);
                Callback.onClick_exit();
            } catch (Throwable e) {
                Callback.onClick_exit();
                throw e;
            }
        });

    }

    public void setRewardBanner(PlugInCore app) {
        // The current value, converted with String.valueOf, is the key for the banner lookup, so
        // certificate must already be set.
        String percent = String.valueOf(certificate.getCurrentValue());
        SypiBanner banner = app.getLocalizer().findBannerByLabel("rewards_redeem_certificate", percent);
        // A configured banner replaces the text header with its image. Without one, the text
        // banner and the state background are used.
        if (banner != null) {
            showRewardBanner();
            ImageLoader.loadImage(banner.getImageUrl(), rewardsBanner);
            rewardsBanner.setContentDescription(banner.getAccessibilityLabel());
        }
        else {
            showDefaultBanner();
        }
    }

    public final void showDefaultBanner() {
        bannerHeader.setVisibility(View.VISIBLE);
        bannerSubtext.setVisibility(View.VISIBLE);
        rewardsBanner.setVisibility(View.GONE);
        bannerContainer.setBackground(getResources().getDrawable(R.drawable.sypi_state_bg));
    }

    public final void showRewardBanner() {
        bannerHeader.setVisibility(View.GONE);
        bannerSubtext.setVisibility(View.GONE);
        rewardsBanner.setVisibility(View.VISIBLE);
        // Removes the background that showDefaultBanner sets, so only the image shows.
        bannerContainer.setBackground(null);
    }

    public final void onCertificateCodeClick(View v) {
        // The view only forwards the tap; copying is done by the presenter.
        controller.copyRedemptionCode();
    }

    public void applyStrings(ConfigManager2 strings) {
        // A null config leaves the views as inflated.
        if (strings == null) {
            return;
        }

        strings.getStyles().applyOnBackgroundText(bannerHeader);
        strings.getStyles().applyOnBackgroundText(bannerSubtext);
        // The banner image stays hidden until setRewardBanner finds a banner.
        rewardsBanner.setVisibility(View.GONE);

        strings.getStyles().applyOnBackgroundText(certificateCopyLabel);
        strings.getStyles().applyOnBackgroundText(instructionsView);
        strings.getStyles().applyOnBackgroundText(expirationLabel);

        bannerSubtext.setText(strings.getContent("rewards","redemptionView", "bannerSubtext").getText());
        instructionsView.setText(strings.getContent("rewards","redemptionView", "redemptionInstructions").getText());

        strings.getStyles().applyImageTint(copyIcon, "primary");

        strings.getStyles().applySurfaceBackground(barcodeContainer);
        strings.getStyles().applySurfaceBackground(barcodeImage);
        strings.getStyles().applySurfaceBackground(rewardsBanner);
        strings.getStyles().applySurfaceBackground(certificateCodeContainer);
    }

    public void showBarcode(String barcode, String type, String contentDescription) {
        // Needs both the code and the type; otherwise the image stays hidden and nothing is drawn.
        if (!TextUtils.isEmpty(barcode) && !TextUtils.isEmpty(type)) {
            barcodeImage.setVisibility(View.VISIBLE);
            barcodeImage.setBarcodeByTypeName(barcode, type);
            barcodeImage.setContentDescription(contentDescription);
        }
    }

    public void bindCertificate(CertificateDetails details) {
        bannerHeader.setText(details.getTitle());
        certificateCopyLabel.setText(details.getCode());
        expirationLabel.setText(details.getSubtext());
        // A scannable certificate draws its code as a barcode, with the header passed as the
        // barcode type name; otherwise the whole barcode card is hidden.
        if (details.scannable) {
            showBarcode(details.getCode(),details.getHeader(), "Scannable Barcode");
        }
        else {
            barcodeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Plain holder for the text shown by bindCertificate; scannable decides whether a barcode is
     * drawn.
     */
    public static class CertificateDetails {
        public String subtext;
        public String title;
        public String code;
        public String header;
        public boolean scannable;

        public void setScannable(boolean scannable) {
            this.scannable = scannable;
        }

        public String getSubtext() {
            return subtext;
        }

        public String getTitle() {
            return title;
        }

        public String getCode() {
            return code;
        }

        public String getHeader() {
            return header;
        }

        public void setSubtext(String subtext) {
            this.subtext = subtext;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setHeader(String header) {
            this.header = header;
        }
    }


}
