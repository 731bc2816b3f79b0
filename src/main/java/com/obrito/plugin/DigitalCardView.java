/*
 * Scrolling view that shows a digital card: card art, holder name, the account number in full or
 * as its last four, expiration, CVV, an optional barcode and a collapsible information panel. The
 * constructor calls initViews, which inflates the layout and caches the child views. applyConfig
 * then uses ConfigManager2 feature flags, styles and content to pick which fields are visible and
 * to set their labels. bindCard fills in the card data by appending values to the labels
 * applyConfig wrote, so applyConfig has to run first. The bound card, the partner id and whether
 * the information panel is open survive state saving through a Bundle, and taps are reported
 * through DigitalCardListener.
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

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.widget.BarcodeImageView;

public class DigitalCardView extends NestedScrollView {

    public ImageView cardArt;
    public ImageView cardInfoButton;
    public BarcodeImageView barcodeImage;
    public Group barcodeGroup;
    public TextView cardNumberText;
    public TextView cardNameText;
    public TextView cardDescriptionText;
    public TextView accountNameText;
    public TextView helpTextView;
    public TextView infoText;
    public TextView cvvText;
    public TextView expirationText;
    public TextView lastFourText;
    public TextView fullAccountNumberText;
    public TextView contactText;
    /**
     * Last card accepted by bindCard, and null until then; loadBarcode does nothing while it is
     * null. It is saved and restored with the instance state.
     */
    public DigitalCard card = null;
    public String partnerId = null;
    /**
     * Receives toggle and contact callbacks. toggleCardInfo calls it without a null check, so
     * setCardListener must run before the info button can be tapped; the contact click tolerates a
     * null listener.
     */
    public DigitalCardListener listener;

    public DigitalCardView(Context context) {
        super(context);
        // A fixed id is what lets the framework keep this view's saved state, because views
        // without an id are skipped when state is saved.
        setId(R.id.sypi_digitalCardView);
        initViews();
    }

    public final void initViews() {
        // Passing true attaches the inflated layout as a child of this scroll view, and the
        // returned view is this view itself, so the lookups below search the inflated hierarchy.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sypi_digital_card_view, this, true);
        cardArt = view.findViewById(R.id.cardArt);
        cardNumberText = view.findViewById(R.id.tvCardNumber);
        cardNameText = view.findViewById(R.id.tvCardName);
        cardDescriptionText = view.findViewById(R.id.tvCardDescription);
        accountNameText = view.findViewById(R.id.tvAccountName);
        expirationText = view.findViewById(R.id.tvExpiration);
        cvvText = view.findViewById(R.id.tvCvv);
        infoText = view.findViewById(R.id.tvInfo);
        lastFourText = view.findViewById(R.id.tvAccountNumberLastFour);
        fullAccountNumberText = view.findViewById(R.id.tvFullAccountNumber);
        cardInfoButton = view.findViewById(R.id.cbCardInfo);
        helpTextView = view.findViewById(R.id.tvHelpText);
        contactText = view.findViewById(R.id.tvContact);
        barcodeImage = view.findViewById(R.id.ivBarcode);
        barcodeGroup = view.findViewById(R.id.barcodeGroup);

        // contactClickListener is a field initializer, and those run before the constructor body
        // calls initViews, so the field is already set when it is attached here.
        contactText.setOnClickListener(contactClickListener);
        cardInfoButton.setOnClickListener(v -> toggleCardInfo(v));
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Reports attachment to WindowStateTracker, and onDetachedFromWindow reports false, so the
        // tracker sees each attach and detach of this view.
        WindowStateTracker.setWindowAttached(true);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        WindowStateTracker.setWindowAttached(false);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle did not come from onSaveInstanceState below, so it goes
        // straight to the superclass.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        // getSerializable returns null when the key is absent, and card is then left null.
        card = (DigitalCard) bundle.getSerializable("sypi.currentCardKey");
        partnerId = bundle.getString("sypi.partnerIdKey");
        boolean cardInfoShown = bundle.getBoolean("sypi.cardInfoKey", false);
        // This only opens the panel: when the saved flag is false, the panel keeps the visibility
        // it already has.
        if (cardInfoShown) {
            infoText.setVisibility(View.VISIBLE);
        }
        // onSaveInstanceState nested the superclass state under "saved_instance", and it has to be
        // handed back unwrapped because the superclass expects its own state type.
        super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // Wraps the superclass state in a Bundle together with the serialized card, the partner id
        // and whether the info panel is showing. onRestoreInstanceState reads the same keys back.
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("saved_instance", superState);
        bundle.putSerializable("sypi.currentCardKey", card);
        bundle.putString("sypi.partnerIdKey", partnerId);
        boolean cardInfoShown = infoText.getVisibility() == View.VISIBLE;
        bundle.putBoolean("sypi.cardInfoKey", cardInfoShown);

        return bundle;
    }

    /**
     * Does nothing.
     *
     * @param visible Ignored
     */
    public void setHelpTextVisibility(boolean visible) {
    }

    /**
     * Sets a partnerId for this instance.
     *
     * @param partnerId The partnerId value to set
     */
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Switches the info panel between VISIBLE and GONE and announces the new state for
     * accessibility. The listener is told before the visibility changes.
     */
    public final void toggleCardInfo(View view) {
        listener.onToggle();
        String accessibilityDescription;
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.setVisibility(View.GONE);
            accessibilityDescription = "more information hidden";
        } else {
            infoText.setVisibility(View.VISIBLE);
            accessibilityDescription = "more information displayed";
        }

        infoText.announceForAccessibility(accessibilityDescription);
    }

    /**
     * Applies feature flags, styles and content to this view.
     *
     * @param contentManager Source of feature flags, styles and content
     * @param digitalCardBanner SypiBanner containing the graphic and text for the banner
     */
    public void applyConfig(ConfigManager2 contentManager, SypiBanner digitalCardBanner) {
        // Each flag has its own default when it is unset: the account-number flag defaults to on,
        // and the overlay, expiration, CVV and last-four flags default to off.
        boolean isOverlayEnabled = contentManager.getFeatures().isEnabled("digitalCardOverlay", false);
        boolean isAccountNumberEnabled = contentManager.getFeatures().isEnabled("digitalCardNumber", true);
        boolean isExpEnabled = contentManager.getFeatures().isEnabled("digitalCardExpiration", false);
        boolean isCvvEnabled = contentManager.getFeatures().isEnabled("digitalCardCvv", false);
        boolean isLastFourEnabled = contentManager.getFeatures().isEnabled("digitalCardLastFour", false);

        // The overlay flag shows or hides both the number and the name that sit over the card art.
        cardNumberText.setVisibility(isOverlayEnabled ? View.VISIBLE : View.GONE);
        cardNameText.setVisibility(isOverlayEnabled ? View.VISIBLE : View.GONE);
        lastFourText.setVisibility(isLastFourEnabled ? View.VISIBLE : View.GONE);
        fullAccountNumberText.setVisibility(isAccountNumberEnabled ? View.VISIBLE : View.GONE);

        // Expiration and CVV are only ever shown here, so with the flag off their visibility stays
        // as it was. The label text set here later becomes the prefix that bindCard puts before
        // the values.
        if (isExpEnabled) {
            expirationText.setVisibility(View.VISIBLE);
            ContentItem expirationItem = contentManager.getContent("digitalCard", "home", "cardExpiration");
            expirationItem.applyText(expirationText);
        }

        if (isCvvEnabled) {
            cvvText.setVisibility(View.VISIBLE);
            ContentItem cvvItem = contentManager.getContent("digitalCard", "home", "cardCVV");
            cvvItem.applyText(cvvText);
        }

        // Tints the info icon and the contact link with the primary style color.
        cardInfoButton.setColorFilter(contentManager.getStyles().getPrimaryColor());
        contactText.setTextColor(contentManager.getStyles().getPrimaryColor());

        FormStyle styles = contentManager.getStyles();
        styles.applyOnBackgroundText(accountNameText);
        styles.applyOnBackgroundText(lastFourText);
        styles.applyOnBackgroundText(fullAccountNumberText);
        styles.applyOnBackgroundText(cvvText);
        styles.applyOnBackgroundText(expirationText);
        styles.applyQuaternaryBackground(infoText);

        // The dividers are looked up by id here because initViews does not cache them.
        styles.applyQuaternaryBackground(findViewById(R.id.vDivider1));
        styles.applyQuaternaryBackground(findViewById(R.id.vDivider2));
        styles.applyQuaternaryBackground(findViewById(R.id.vDivider3));

        ContentItem helpButton = contentManager.getContent("digitalCard", "home", "helpButton");
        helpButton.applyLink(contactText);

        ContentItem helpTextItem = contentManager.getContent("digitalCard", "home", "helpText");
        helpTextItem.applyText(helpTextView);

        ContentItem cardDescriptionTextItem = contentManager.getContent("digitalCard", "home", "cardDescription");
        cardDescriptionTextItem.applyText(cardDescriptionText);

        ContentItem cardInfoItem = contentManager.getContent("digitalCard", "home", "cardInformation");
        cardInfoItem.applyDetail(infoText);

        // Without a banner the card art keeps whatever image it had. With one, the loading-card
        // drawable shows until the banner image has loaded.
        if (digitalCardBanner != null) {
            ImageLoader.loadImageWithPlaceholder(digitalCardBanner.getImageUrl(), cardArt, R.drawable.sypi_ic_loading_card);
            cardArt.setContentDescription(digitalCardBanner.getAccessibilityLabel());
        }
    }

    /**
     * Binds card information to this view.
     *
     * @param card DigitalCard data that contains the personally-identifiable information (PII)
     *             shown in this view
     */
    public void bindCard(DigitalCard card, ConfigManager2 contentManager) {
        // A null card leaves both the view and the stored card unchanged.
        if (card == null) {
            return;
        }
        this.card = card;

        cardNameText.setText(card.getFullName());
        cardNumberText.setText(card.getAccountNumber());

        accountNameText.setText(card.getFullName());

        // The account number needs at least four characters, or substring throws. For example,
        // "1234567890" gives "7890" after the cardEnding label, while the full number follows the
        // cardNumber label.
        String lastFourRaw = card.getAccountNumber();
        lastFourText.setText(String.format("%s %s", contentManager.getContent("digitalCard", "home", "cardEnding").getText(),
                lastFourRaw.substring(lastFourRaw.length() - 4)));
        fullAccountNumberText.setText(String.format("%s %s", contentManager.getContent("digitalCard", "home", "cardNumber").getText(), lastFourRaw));

        // The barcode is loaded only after this.card has been set above, because loadBarcode reads
        // the stored card and not the argument.
        boolean isBarcodeEnabled = contentManager.getFeatures().isEnabled("digitalCardBarcode", false);
        if (isBarcodeEnabled) {
            loadBarcode(contentManager);
        }

        // Appends the values to whatever text the expiration and CVV views already hold, which
        // applyConfig filled from content. For example, label "Exp" and date "12/30" become "Exp
        // 12/30". This happens even when those views are hidden.
        String expDate = String.format("%s %s", expirationText.getText(), card.getExpirationDate());
        String cvvString = String.format("%s %s", cvvText.getText(), card.getCvv());
        expirationText.setText(expDate);
        cvvText.setText(cvvString);
    }

    /**
     * Shows the barcode only when both business-rule constants are non-empty, the type is not
     * "none" in any letter case, and buildBarcodeValue returns a value. In every other case the
     * barcode group keeps its visibility.
     */
    public final void loadBarcode(ConfigManager2 contentManager) {
        if (card == null) {
            return;
        }

        String barcodePattern = contentManager.getBusinessRules().getString("constants", "digitalCardBarcodePattern");
        String barcodeType = contentManager.getBusinessRules().getString("constants", "digitalCardBarcodeType");

        if (TextUtils.isEmpty(barcodePattern) || TextUtils.isEmpty(barcodeType) || "none".equalsIgnoreCase(barcodeType)) {
            return;
        }

        String barcodeInput = buildBarcodeValue(card, barcodePattern);

        if (barcodeInput == null) {
            return;
        }

        // This type match is case-sensitive, unlike the "none" check above. A CODE128 barcode gets
        // a container 100dp tall.
        if (barcodeType.equals("CODE128")) {
            ViewGroup barcodeContainer = findViewById(R.id.barcodeContainer);
            barcodeContainer.getLayoutParams().height = (int)WebViewHelper.dpToPx(100.0F);
        }

        barcodeGroup.setVisibility(View.VISIBLE);
        barcodeImage.setBarcodeByTypeName(barcodeInput, barcodeType);
    }

    /**
     * Fills the pattern's NUM, EXP and CVV tokens with the card's account number, expiration date
     * and CVV, and String.replace swaps every occurrence. A token whose field is empty stays in
     * the result as literal text. The method returns null only when both the account number and
     * the expiration date are empty; a missing CVV alone does not stop it. Example: pattern
     * "NUM-EXP" with account "1234" and expiration "0128" becomes "1234-EXP" and then "1234-0128".
     */
    public static String buildBarcodeValue(DigitalCard card, String barcodePattern) {
        String accountNumber = card.getAccountNumber();
        String expirationDate = card.getExpirationDate();
        String cvv = card.getCvv();
        if (TextUtils.isEmpty(accountNumber) && TextUtils.isEmpty(expirationDate)) {
            return null;
        }
        if (!TextUtils.isEmpty(accountNumber)) {
            barcodePattern = barcodePattern.replace("NUM", accountNumber);
        }
        if (!TextUtils.isEmpty(expirationDate)) {
            barcodePattern = barcodePattern.replace("EXP", expirationDate);
        }
        if (!TextUtils.isEmpty(cvv)) {
            barcodePattern = barcodePattern.replace("CVV", cvv);
        }
        return barcodePattern;
    }

    public void setCardListener(DigitalCardListener listener) {
        this.listener = listener;
    }

    /**
     * Contact taps are ignored while no listener is set.
     */
    public OnClickListener contactClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onContactClick();
            }
        }
    };

    /**
     * Host callbacks: onToggle fires before the info panel changes, and onContactClick fires on
     * taps of the contact text.
     */
    public interface DigitalCardListener {

        void onToggle();

        void onContactClick();
    }
}
