/*
 * Presents one digital card. createView builds a DigitalCardView, styles it from the
 * network-client config and the localizer's banner, binds the card, and registers this presenter
 * as its listener. Only a weak reference to the newest view is kept, and recreating the view
 * detaches this listener from the previous one. Contact and toggle callbacks send analytics
 * events, and contact also dials a configured number; bindView sets the toolbar title.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.digitalcard.models.DigitalCard;

import java.lang.ref.WeakReference;

public class DigitalCardPresenter2 implements ViewFactory2, DigitalCardView.DigitalCardListener, CardBinder
{
    public final PlugInCore app;
    public final DigitalCard card;
    /**
     * Starts empty, so get() returns null before the first createView.
     */
    public WeakReference<DigitalCardView> viewRef = new WeakReference<>(null);

    public MetricsTracker analytics;
    public ConfigManager2 strings;

    public DigitalCardPresenter2(PlugInCore app, DigitalCard card)
    {
        this.app = app;
        this.card = card;

        analytics = app.getPluginConfig();
        strings = app.getNetworkClient();
    }

    @Override
    public DigitalCardView createView(Context context)
    {
        DigitalCardView existing = viewRef.get();
        if (existing != null) {
            existing.setCardListener(null); // detach old listener when re-creating view
        }
        // A screen view event is sent on every createView call, not only the first.
        analytics.newScreenView("digital card").send();

        DigitalCardView cardView = createCardView(context);
        cardView.applyConfig(strings, app.getLocalizer().getDigitalCardBanner());
        cardView.bindCard(card, strings);
        cardView.setCardListener(this);
        cardView.setHelpTextVisibility(false);
        viewRef = new WeakReference<>(cardView);
        return cardView;
    }

    /**
     * createView gets its view only through this method, so overriding it changes the view class
     * that is configured and bound.
     */
    public DigitalCardView createCardView(Context context)
    {
        return new DigitalCardView(context);
    }

    @Override
    public void onContactClick()
    {
        analytics.newEventWithLabels("digital card", "contact support", "tap").send();

        // The number comes from the constants business rules.
        String phoneNum = strings.getBusinessRules().getString("constants", "phoneNumber", "digitalCard");
        ViewAccessibility.dialPhone(phoneNum);
    }

    @Override
    public void onToggle()
    {
        analytics.newEventWithLabels("digital card", "show more", "tap").send();
    }

    @Override
    public void bindView(ToolbarController toolbar)
    {
        ContentItem item = strings.getContent("digitalCard", "home", "screenTitle");
        toolbar.setTitleAndAnnounce(item.getValue(), item.getAccessibilityLabel());
    }

    @Override
    public boolean allowsBack()
    {
        return true;
    }
}
