/*
 * Presenter for a single offer's detail screen. createView swaps in a new OfferDetailsView held
 * weakly, applies the theme, and either binds the current offer or loads it in the background by
 * group id from the offers cache. A screen-view analytics event is sent only when the offer is
 * already known at that point. Tapping the offer sends a tracking event and opens its external
 * url, but only when that url is non-empty.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.Offer;

import java.lang.ref.WeakReference;

public class OfferDetailsPresenter implements ViewFactory2, CardBinder {
	
	public final PlugInCore plugin;
	public Offer offer;
	public WeakReference<OfferDetailsView> viewRef = new WeakReference<>(null);
	public long groupId;
	public final OffersCache offerRepository;
	
	
	public OfferDetailsPresenter(PlugInCore app, Offer offer) {
		this.plugin = app;
		this.offer = offer;
		// The constructor reads the group id from the offer, so offer must be non-null here; the
		// id is kept so loadOffer can look the offer up again.
		this.groupId = offer.getGrpid();
		this.offerRepository = app.getScreenFlow();
	}
	
	
	@Override
	public View createView(Context ctx) {
		final OfferDetailsView view = new OfferDetailsView(ctx);
		
		final OfferDetailsView oldView = viewRef.get();
		// Unhooks the previous view so it no longer forwards actions to this presenter.
		if (oldView != null)
			oldView.setActionListener(null);
		
		viewRef = new WeakReference<>(view);
		view.setActionListener(this);
		view.applyTheme(plugin.getNetworkClient());
		
		if (offer == null) {
			loadOffer();
		} else {
			displayOffer();
		}
		
		// After a background load no screen-view event is sent from here, because offer is still
		// null at this point.
		if (offer != null)
			plugin.getPluginConfig().newScreenView("offer details")
				.withGroupId(String.valueOf(offer.getGrpid()))
				.withTitle(offer.getTitle())
				.withCode(offer.getCode())
				.send();
		
		return view;
	}
	
	
	/**
	 * Loads the offer details on a background thread
	 */
	public final void loadOffer() {
		plugin.getProgress().show();
		
		// Runs off the UI thread: it loads offers, replaces the offer with the group-id match
		// (which may be null), and queues binding. Progress is hidden from this thread once
		// displayOffer has posted its work.
		plugin.postBackground(() -> {
			offerRepository.loadOffersIfEnabled();
			offer = offerRepository.findOfferByGroupId(groupId);
			displayOffer();
			plugin.getProgress().hide();
		});
	}
	
	
	/**
	 * Opens the offer's external url
	 */
	public void openExternalUrl() {
		if (offer == null) return;
		
		String url = offer.getExternalUrl();

		if (!TextUtils.isEmpty(url)) {
			trackOpenOffer();
			ViewAccessibility.openUrl(url);
		}
	}


	public void onOfferTapped() {
		openExternalUrl();
	}


	/**
	 * Binds the offer details into the view on the UI thread
	 */
	public final void displayOffer() {
		final OfferDetailsView view = viewRef.get();
		
		// Skips binding when the view has been collected or no offer was found.
		if (view == null || offer == null)
			return;
		
		// Posted to the UI thread because loadOffer calls displayOffer from a background thread.
		UiThreadUtil.post(() -> {
			view.bind(plugin, offer);
			view.setCouponVisible(hasExternalUrl());
		});
	}
	
	
	public final boolean hasExternalUrl() {
		// The coupon is visible only when an external url is present.
		return offer != null && !TextUtils.isEmpty(offer.getExternalUrl());
	}
	
	
	/**
	 * Invokes the plugin's event tracking
	 */
	public final void trackOpenOffer() {
		// Expects a non-null offer; openExternalUrl checks for that before calling here.
		plugin.getPluginConfig().newEventWithLabels("offer details", "view offer", "tap")
				.withGroupId(String.valueOf(offer.getGrpid()))
				.withTitle(offer.getTitle())
				.withCode(offer.getCode())
				.withUrl(offer.getExternalUrl())
				.send();
	}
	
	
	@Override
	public void bindView(ToolbarController controller) {
		plugin.getNetworkClient()
				.getContent("offers", "details", "screenTitle")
				.applyTo(controller.getToolbar());
	}
	
	
	@Override
	public boolean isFullScreen() {
		// Always true: the details screen is shown full screen.
		return true;
	}
	
	
}
