/*
 * Creates the digital card loading view, keeps it by weak reference and binds the localizer's
 * banner to it at once. refresh binds the banner again later and needs the view to still be alive.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ProfilePresenter implements ViewFactory2, DefaultToolbarHost {
	public final PlugInCore host;
	public WeakReference<DigitalCardLoadingView> viewRef = new WeakReference<>(null);

	public ProfilePresenter(PlugInCore host) {
		this.host = host;
	}

	@Override
	public boolean isCollapsible() {
		return false;
	}

	@Override
	public DigitalCardLoadingView createView(Context parent) {
		DigitalCardLoadingView view = new DigitalCardLoadingView(parent);
		viewRef = new WeakReference<>(view);
		refresh();
		return view;
	}

	public final DigitalCardLoadingView getView() {
		return viewRef.get();
	}

	public void refresh() {
		getView().bindBanner(host.getNetworkClient(), host.getLocalizer().getDigitalCardBanner());
	}
}
