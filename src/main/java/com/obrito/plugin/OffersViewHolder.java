/*
 * Holds the views of an offers panel and switches it between a loading spinner, a no-offers
 * message, a single offer image and a swipeable offer pager, depending on how many offers it is
 * given. Each show method hides the other states, and taps and page swipes are reported to the
 * OffersListener passed in at construction. currentPosition carries the last page between
 * callbacks to tell swipe direction.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;

import com.obrito.plugin.model.Offer;
import com.obrito.plugin.widget.DotsIndicator;

import java.util.List;

public class OffersViewHolder {

    public final OffersListener listener;
    public Context context;
    public ViewPager offersPager;
    public TextView noOffersText;
    public TextView offersLabel;
    public DotsIndicator dotsIndicator;
    /**
     * Index of the last selected pager page; onPageSelected compares against it to tell back
     * swipes from forward ones.
     */
    public int currentPosition = 0;
    public ImageView offerImage;
    public Group noOffersGroup;
    public ProgressBar progressView;
    public ImageView offerIcon;

    /**
     * Every view is looked up under root, so root must hold all these ids or the matching field is
     * null.
     */
    public OffersViewHolder(ViewGroup root, OffersListener listener) {
        this.listener = listener;
        context = root.getContext();
        offersLabel = root.findViewById(R.id.tvOffersLabel);
        offersPager = root.findViewById(R.id.vpOffers);
        noOffersText = root.findViewById(R.id.tvNoOffers);
        dotsIndicator = root.findViewById(R.id.dotsIndicator);
        offerImage = root.findViewById(R.id.ivOffer);
        offerIcon = root.findViewById(R.id.ivOfferIcon);
        noOffersGroup = root.findViewById(R.id.noOffersGroup);
        progressView = root.findViewById(R.id.offerProgressView);
    }

    public void applyTheme(ConfigManager2 cm) {
        FormStyle palette = cm.getStyles();
        // Header and empty-state texts come from config content under account, home, offer; the
        // spinner, dots and icon take colours from the palette.
        cm.getContent("account", "home", "offer", "header").applyStyledText(offersLabel);
        cm.getContent("account", "home", "offer", "noOffersMessage").applyStyledText(noOffersText);
        palette.applyIndeterminateTint(progressView);
        dotsIndicator.setColor(palette.getPrimaryColor());
        palette.applyImageTint(offerIcon, "primary");
    }

    public final void showOfferPager(List<Offer> offers) {
        // Taps on a pager item go straight to listener.onOfferClicked.
        OfferCarouselAdapter adapter = new OfferCarouselAdapter(context, offers, listener::onOfferClicked);
        offersPager.setAdapter(adapter);
        dotsIndicator.setDotCount(offers.size());
        // Old page listeners are cleared first, so calling this again does not stack callbacks
        // that would report each swipe more than once.
        offersPager.clearOnPageChangeListeners();
        offersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving from page 2 to page 1 reports a back scroll for offer 1; any other move,
                // including onto a higher page, reports forward.
                boolean scrolledBack = position < currentPosition;
                dotsIndicator.setPosition(position);
                if (scrolledBack) {
                    listener.onOfferScrolledBack(offers.get(position));
                } else {
                    listener.onOfferScrolledForward(offers.get(position));
                }
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        offersPager.setVisibility(View.VISIBLE);
        noOffersGroup.setVisibility(View.GONE);
        offerImage.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    public void showOffers(List<Offer> offers) {
        // An empty list shows the message, one offer shows a plain image without a pager, and two
        // or more use the pager; offers must not be null.
        if (offers.isEmpty()) {
            showNoOffers();
        } else if (offers.size() == 1) {
            showSingleOffer(offers.get(0));
        } else {
            showOfferPager(offers);
        }
    }

    public final void showSingleOffer(Offer offer) {
        ImageLoader.loadImage(offer.getImageUrl(), offerImage);
        offerImage.setContentDescription(offer.getTitle());
        offerImage.setVisibility(View.VISIBLE);
        noOffersGroup.setVisibility(View.GONE);
        offersPager.setVisibility(View.GONE);
        // Tapping the image reports the offer through openOffer, which passes only the offer on.
        offerImage.setOnClickListener(view -> openOffer(offer, view));
        progressView.setVisibility(View.GONE);
    }

    public final void openOffer(Offer offer, View view) {
        listener.onOfferClicked(offer);
    }

    public final void showNoOffers() {
        offerImage.setVisibility(View.GONE);
        offersPager.setVisibility(View.GONE);
        noOffersGroup.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    public void showLoading() {
        noOffersGroup.setVisibility(View.GONE);
        offersPager.setVisibility(View.GONE);
        offerImage.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public interface OffersListener {
        void onOfferClicked(Offer offer);

        void onOfferScrolledForward(Offer offer);

        void onOfferScrolledBack(Offer offer);
    }

    public void applyContent(ConfigManager2 cm) {
        applyTheme(cm);
    }

    public void setItems(List<Offer> offers) {
        showOffers(offers);
    }
}
