/*
 * Presents the cash back rewards screen. It builds a CashBackRewardsView2, fills it with the
 * active categories, rewards and summary from the statement manager, adds any offer banners
 * already fetched, and sets the toolbar title. Terms, learn-more, view-rewards and offer taps each
 * send an analytics event and then open a PDF screen, a browser link or the offer's link. The cash
 * back card is built only when the stored cash back response has status 200.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.obrito.plugin.model.SypiBanner;

import java.lang.ref.WeakReference;
import java.util.List;

public class CashBackRewardsPresenter implements ViewFactory2, CardBinder {
    public final PlugInCore appContext;
    public final BannerManager offerList;
    /**
     * Card built by initRewardsView; it stays unchanged when the cash back response is missing or
     * not 200.
     */
    public CashBackCardView rewardsView;
    public WeakReference viewRef = new WeakReference<>(null);
    public MetricsTracker analytics;

    public CashBackRewardsPresenter(PlugInCore appContext) {
        this.appContext = appContext;
        // Analytics tracker and banner source are taken once at construction and reused by the
        // handlers.
        analytics = appContext.getPluginConfig();
        offerList = appContext.getLocalizer();
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public CashBackRewardsView2 createView(Context context) {
        // newView also builds the cash back card when the response allows it.
        CashBackRewardsView2 newView = newView(context);

        viewRef = new WeakReference<>(newView);

        newView.setCallback(this);
        bindRewards(newView);

        appContext.getPluginConfig().newEvent()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenName("cashback rewards")
                .send();

        // set last-fetched offer banners
        if (offerList.hasBanners()) {
            // Only banners already held are bound; no fetch starts here.
            newView.bindBanner(offerList);
        }

        return newView;
    }

    public CashBackRewardsView2 newView(Context context) {

        final CashBackRewardsView2 newView = new CashBackRewardsView2(context);

        initRewardsView(newView);

        return newView;
    }

    public SharePdfItem getTermsScreen() {
        String title = appContext.getNetworkClient().getContent("cashBackRewards", "termsAndConditions", "headerTitle").getText();
        // This terms PDF comes from a named asset; createTermsScreen uses the same title with a
        // caller-given URL.
        String termsUrl = appContext.getAssetUrl("cash_back_rewards_program_terms");
        return new SharePdfItem(appContext, title, termsUrl);
    }

    public RewardsManager getRewardsData() {
        return appContext.getStatementManager();
    }

    public void onLearnMoreClick() {
        // The business-rule link is both sent as dimension 11 and opened as a PDF screen.
        String url = appContext.getNetworkClient().getBusinessRules().getValue("constants", "link", "cashBackRewardsLoyaltyTerms");
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("cashback rewards")
                .setEventAction("store rewards program terms")
                .setEventLabel("tap")
                .setDimension11(url)
                .send();

        SharePdfItem item = createTermsScreen(url);

        appContext.getNavigator().show(item);
    }

    public void onViewTermsClick() {
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("cashback rewards")
                .setEventAction("view rewards program terms")
                .setEventLabel("tap")
                .send();

        SharePdfItem item = getTermsScreen();

        appContext.getNavigator().show(item);
    }

    public final void initRewardsView(ViewGroup parent) {
        if (appContext.getStatementManager().getCashBackResponse() != null
                && appContext.getStatementManager().getCashBackResponse().getStatusCode() == 200) {
            rewardsView = new CashBackCardView(parent);
            rewardsView.setCashBackInfo(this);
            rewardsView.bindStyle(appContext.getNetworkClient());
        }
    }

    public void onViewRewardsClick(Context context) {
        String url = appContext.getNetworkClient().getBusinessRules().getValue("constants", "link", "cashBackRewardsLoyalty");
        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("cashback rewards")
                .setEventAction("view store rewards")
                .setEventLabel("tap")
                .setDimension11(url)
                .send();

        openUrl(context, url);
    }

    public void bindRewards(CashBackRewardsView2 rewardsListView) {
        RewardsManager cashBackData = appContext.getStatementManager();
        // The same category list feeds both the content binding and the breakdown.
        List categories = cashBackData.getActiveCategories();

        rewardsListView.bindContent(appContext.getNetworkClient(), categories, cashBackData.getRewards());
        rewardsListView.updateBreakdown(categories);
        rewardsListView.showSummary(cashBackData.getRewardsSummary());
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        ConfigManager2 contentManager = appContext.getNetworkClient();
        toolbarControl.setTitle(contentManager.getContent("cashBackRewards", "details", "headerTitle").getText());
    }

    public void onOfferClick(SypiBanner offer) {
        // The offer's script value is the link that is opened, and it is also sent as dimension 11
        // with the banner label as dimension 2.
        ViewAccessibility.openUrl(offer.getScriptValue());

        analytics.newEvent()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("cashback rewards")
                .setEventAction("view offers")
                .setEventLabel("tap")
                .setDimension11(offer.getScriptValue())
                .setDimension2(offer.getLabel())
                .send();
    }

    public SharePdfItem createTermsScreen(String termsUrl) {
        ConfigManager2 content = appContext.getNetworkClient();

        String title = content.getContent("cashBackRewards", "termsAndConditions", "headerTitle").getText();
        return new SharePdfItem(appContext, title, termsUrl);
    }

    public static void openUrl(Context context, String urlString) {
        // Uses a plain ACTION_VIEW intent started from the given context, unlike the other
        // handlers, which go through ViewAccessibility.
        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        context.startActivity(browseIntent);
    }

    public BannerManager getOffersModule() {
        return offerList;
    }
}
