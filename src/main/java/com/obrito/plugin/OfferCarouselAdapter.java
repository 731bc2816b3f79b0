/*
 * Feeds offer pages to a ViewPager. Each page inflates one image view, loads the offer's image
 * from its URL and uses the offer title as the content description. Pages are added to and removed
 * from the container directly, and the page view itself is the key object, so isViewFromObject is
 * a plain equality check. Tapping a page reports its offer to the listener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dynatrace.android.callback.Callback;
import com.obrito.plugin.model.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that supplies offer images to the offer view pager.
 */

public class OfferCarouselAdapter extends PagerAdapter {
	public Context context;
	public LayoutInflater inflater;
	/**
	 * The default list is replaced by the constructor's argument, which the adapter uses as is.
	 */
	public List<Offer> offers = new ArrayList<>();
	public OnOfferClickListener listener;

	public OfferCarouselAdapter(Context context, List<Offer> offers, OnOfferClickListener listener) {
		this.context = context;
		this.offers = offers;
		this.listener = listener;

		this.inflater = LayoutInflater.from(context);
	}

	public final void onOfferClicked(int position, View ignored) {
		listener.onOfferClick(offers.get(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View itemView = inflater.inflate(R.layout.sypi_offer_carousel_pager_item, container, false);
		Offer offer = offers.get(position);

		ImageView offerImageView = itemView.findViewById(R.id.ivOffer);

		ImageLoader.loadImage(offer.getImageUrl(), offerImageView);
		offerImageView.setContentDescription(offer.getTitle());
		offerImageView.setOnClickListener(v -> {
			Callback.onClick_enter(v);
			// The position is captured when the page is created, so it must still index the same
			// offer when the page is tapped.
			try { OfferCarouselAdapter.this.onOfferClicked(position, v); }
			finally { Callback.onClick_exit(); }
		});

		container.addView(itemView);

		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	public interface OnOfferClickListener {
		void onOfferClick(Offer offer);
	}
}
