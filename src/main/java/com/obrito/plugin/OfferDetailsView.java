/*
 * Renders one offer in a scrolling detail view with image, title, optional expiration line, short
 * and long descriptions, and a coupon button. Construction inflates the layout and caches the
 * child views; applyTheme styles them from the config client; bind fills them from an Offer and
 * then reads its supplemental data. Coupon taps go to the presenter given to setActionListener and
 * are dropped while none is set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.model.Offer;

public class OfferDetailsView extends ScrollView
{
    public ImageView offerImage;
    public TextView title;
    public TextView expiration;
    public TextView shortDescription;
    public TextView longDescription;
    public AppCompatButton couponButton;
    public AppCompatButton codeButton;

    public LinearLayout storesLayout;

    public OfferDetailsPresenter actionListener = null;

    public OfferDetailsView(Context context)
    {
        super(context);
        initViews();
    }


    public final void initViews()
    {
        // Inflated with attachToRoot true, so the layout's children become children of this
        // ScrollView and the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_offer_details, this, true);

        offerImage =  findViewById(R.id.ivOffer);
        title =  findViewById(R.id.tvTitle);
        expiration =  findViewById(R.id.tvExpiration);
        shortDescription =  findViewById(R.id.tvShortDesc);
        longDescription =  findViewById(R.id.tvLongDesc);
        codeButton =  findViewById(R.id.sypi_offer_details_button_code);
        storesLayout =  findViewById(R.id.sypi_offer_details_layout_stores);

        couponButton =  findViewById(R.id.btnOfferUrl);
        // Wired here once, so a presenter set later through setActionListener still receives taps.
        couponButton.setOnClickListener(this::onCouponClicked);
    }

    public final void onCouponClicked(View v)
    {
        if(actionListener != null)
        {
            actionListener.onOfferTapped();
        }
    }

    public void applyTheme(ConfigManager2 networkClient) {

        networkClient.getStyles().applyBackground(this);
        networkClient.getStyles().styleText(title);
        networkClient.getStyles().styleText(expiration);
        // apply 60 % alpha to the expiration text
        expiration.setAlpha(0.6f);
        networkClient.getStyles().styleText(shortDescription);
        networkClient.getStyles().styleText(longDescription);

        networkClient.getContent("offers", "details", "couponButton")
                .applyPrimaryButton(couponButton);
    }

    public void setActionListener(OfferDetailsPresenter listener)
    {
        actionListener = listener;
    }


    public void bind(PlugInCore controller, Offer presentableItem) {
        Context context = getContext();

        // Expected shape of the offer's raw end date: date, a literal T, time, then a numeric zone
        // offset such as +0000.
        String dateFormat = 	"yyyy-MM-dd'T'HH:mm:ssZ";
        DateFormat.getDateFormat(context);
        String expirationDate = null;

        final String offerTitle = presentableItem.getTitle();
        final String validUntilRaw = presentableItem.getEndDate();
        // getEndDate must not be null, since isEmpty is called on it directly; an empty string
        // leaves expirationDate null, which hides the line further down.
        if(!validUntilRaw.isEmpty()) {
            // The parsed end date is rewritten as abbreviated month, day and year, then wrapped in
            // the localized valid-until string.
            String expirationDateStr = ViewAccessibility.reformatDate(dateFormat, "MMM d, yyyy", validUntilRaw);
            expirationDate = context.getString(R.string.sypi_offers_valid_until_x, expirationDateStr);
        }

        // Loading is skipped for a null or empty URL, and the image view is not cleared in that
        // case.
        if(!TextUtils.isEmpty(presentableItem.getImageUrl())) {
            ImageLoader.loadImage(presentableItem.getImageUrl(), offerImage);
        }
        title.setText(offerTitle);
        // hide the expiration line when no end date is provided
        if(TextUtils.isEmpty(expirationDate)) {
            expiration.setVisibility(View.GONE);
        } else {
            expiration.setVisibility(View.VISIBLE);
            expiration.setText(expirationDate);
        }


        shortDescription.setText(presentableItem.getShortDescription());
        longDescription.setText(presentableItem.getLongDescription());

        bindSupplementalData(presentableItem);
    }

    public final void bindSupplementalData(Offer presentableOffer){
        final JsonElement supplementalElement = JsonTool.dictionaryToJsonElement(presentableOffer.getSupplementalData());
        // Supplemental data is optional; when it is absent or not a JSON object, the image
        // description and the code button are left as they were.
        if((supplementalElement != null) && supplementalElement.isJsonObject()){
            JsonObject supplementalJsonObj = supplementalElement.getAsJsonObject();
            JsonTool.getStringOrEmpty(supplementalJsonObj, "enableCoupon");
            final String accessibilityLabel = JsonTool.getStringOrEmpty(supplementalJsonObj, "accessibility_label");
            // The label taken from supplemental data becomes the image's content description for
            // screen readers.
            offerImage.setContentDescription(accessibilityLabel);

            // Whenever supplemental data is a JSON object the code button is hidden.
            codeButton.setVisibility(View.GONE);
        }
    }


    public void setCouponVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
        couponButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
