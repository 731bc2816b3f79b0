/*
 * A scrolling cash-back rewards screen. inflateViews runs in the constructor and looks up every
 * child view. bindContent sets texts and styles and creates the breakdown adapter that
 * updateBreakdown later feeds. showSummary and bindBanner fill the amounts and the banner, and
 * taps on the terms link and the banner go to the CashBackRewardsPresenter set through
 * setCallback.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.model.SypiBanner;

import java.util.List;

public class CashBackRewardsView2 extends NestedScrollView
{
    public TextView cardTitle;
    public TextView cardDescription;
    public TextView termsText;
    public TextView cashAmount;
    public TextView breakdownTitle;
    public TextView totalEarnedText;
    public TextView yearTotalText;

    public View divider;

    public CardView balanceCard;
    public CardView rewardsCard;

    public CategoryAdapter breakdownAdapter;
    public RecyclerView breakdownList;
    public RecyclerView.LayoutManager layoutManager;
    public ImageView bannerImage;

    public CashBackRewardsPresenter listener;

    public CashBackRewardsView2(Context context)
    {
        super(context);
        inflateViews(context);
    }

    public final void inflateViews(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sypi_cash_back_rewards_view, this, true);
        bannerImage = findViewById(R.id.ivBannerImage);
        balanceCard = findViewById(R.id.cashBackRewardsBalanceCard);
        rewardsCard = findViewById(R.id.rewardsCashCard);
        cardTitle = findViewById(R.id.tvCashBackCardTitle);
        cashAmount = findViewById(R.id.tvCashBackCurrentAmount);
        cardDescription = findViewById(R.id.tvCashBackCardDescription);
        termsText = findViewById(R.id.tvCashBackProgramTerms);
        breakdownTitle = findViewById(R.id.tvCashBackRewardsBreakDownTitle);
        layoutManager = new LinearLayoutManager(context);
        breakdownList = findViewById(R.id.categoryCashBackRewardsRecyclerView);
        // The list needs a layout manager before it can lay out any items.
        breakdownList.setLayoutManager(layoutManager);
        divider = findViewById(R.id.divider);
        totalEarnedText =  findViewById(R.id.tvCashBackTotalRewardsEarnedThisYear);
        yearTotalText = findViewById(R.id.tvTotalAmountThisYear);
        // Runs last, after termsText has been found, because the listener is attached to it.
        bindTermsClick();
    }

    public void bindSummary(RewardsSummary summary)
    {
        yearTotalText.setText(String.valueOf(summary.getYearlyTotalText()));
        cashAmount.setText(String.valueOf(summary.getPrevRedeemedText()));
    }

    public void setBannerImage(SypiBanner banner)
    {
        ImageLoader.loadImage(banner.getImageUrl(), bannerImage);
    }

    public void bindTermsClick()
    {
        termsText.setOnClickListener((v)->
                onTermsClick(v));
    }

    public void setCallback(CashBackRewardsPresenter listener)
    {
        this.listener = listener;
    }

    public void bindContent(ConfigManager2 textProvider, List<Category> categoryList, Rewards rewards)
    {
        // With no provider or no styles nothing is bound and breakdownAdapter stays unset. Past
        // this point rewards must be non-null.
        if(textProvider == null || textProvider.getStyles()==null)
            return;

        FormStyle hstyles = textProvider.getStyles();

        cardTitle.setText(textProvider.getContent("cashBackRewards", "details",
                "cardTitle").getText());

                // A yearly cash-back total of exactly zero selects "zeroBalanceDescription"; any
                // other total, negative included, uses "cardDescription".
                if(rewards.getYearlyCashBackTotal() != 0)
                {
                    cardDescription.setText(textProvider.getContent("cashBackRewards", "details",
                            "cardDescription").getText());
                }
        else
        {
            cardDescription.setText(textProvider.getContent("cashBackRewards", "details",
                    "zeroBalanceDescription").getText());
        }

        termsText.setText(textProvider.getContent("cashBackRewards", "details",
                "termsLinkText").getText());

        // ORs in the underline flag, keeping any paint flags already set.
        termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        breakdownTitle.setText(textProvider.getContent("cashBackRewards", "details",
                "breakDownTitle").getText());

        totalEarnedText.setText(textProvider.getContent("cashBackRewards", "details",
                "totalEarnedRewards").getText());

        hstyles.applyBackground(this);
        hstyles.applyOnSurfaceText(cardTitle);
        hstyles.applyOnSurfaceText(cardDescription);
        hstyles.applyLinkText(termsText);
        hstyles.applyOnSurfaceText(cashAmount);
        hstyles.applyOnSurfaceText(breakdownTitle);
        hstyles.applyOnSurfaceText(totalEarnedText);
        hstyles.applyOnSurfaceText(yearTotalText);
        hstyles.applySurfaceBackground(balanceCard);
        hstyles.applySurfaceBackground(rewardsCard);

        // setStroke takes pixels, so the border is 8 px wide at every screen density.
        int strokeWidth = 8;
        GradientDrawable gradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_card_border, getContext().getTheme());
        // If the drawable cannot be loaded, rewardsCard keeps the surface background applied
        // above.
        if (gradientDrawable != null)
        {
            gradientDrawable.setStroke(strokeWidth, hstyles.getPrimaryColor());
            rewardsCard.setBackground(gradientDrawable);
        }

        // Each call creates a new adapter and replaces the previous one.
        breakdownAdapter = new CategoryAdapter(categoryList, textProvider);
        breakdownList.setAdapter(breakdownAdapter);
    }

    public void updateBreakdown(List<Category> categoryList)
    {
        // A null or empty list hides the breakdown title, divider and yearly total rows, but not
        // the list itself. A non-empty list needs bindContent to have created breakdownAdapter.
        if (categoryList == null || categoryList.isEmpty())
        {
            hideBreakdownViews();
        }
        else
            breakdownAdapter.setCategories(categoryList);
    }

    public void hideBreakdownViews()
    {
        breakdownTitle.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        totalEarnedText.setVisibility(View.GONE);
        yearTotalText.setVisibility(View.GONE);
    }

    public void showSummary(RewardsSummary summary)
    {
        // The zero test compares the formatted yearly total with "0.00". In that case, or for a
        // null summary, only cashAmount is set, to "$0.00", and yearTotalText keeps its previous
        // text.
        if(summary == null
                || summary.getYearlyTotalText().equals("0.00"))
        {
            cashAmount.setText("$0.00");
        }
        else{
            bindSummary(summary);
        }
    }

    /**
     * Banner
     */

    public void bindBanner(BannerManager localizer)
    {
        // Only a found banner gets an image and a click handler; otherwise bannerImage stays as
        // inflated.
        final SypiBanner banner = localizer.searchBanners("cash_back_breakdown", null, true);
        if (banner != null)
        {
            setBannerImage(banner);
            bannerImage.setOnClickListener((v)->
                    onBannerClick(banner, v));
        }
    }

    public final void onBannerClick(SypiBanner banner, View view)
    {
        // A local copy, so the null check and the call use the same reference.
        final CashBackRewardsPresenter listener = this.listener;
        if (listener != null)
        {
            listener.onOfferClick(banner);
        }
    }

    public final void onTermsClick(View view)
    {
        // There is no null check, so setCallback must run before the terms link can be tapped.
        listener.onViewTermsClick();
    }

    /**
     * Wraps Rewards to expose its cent amounts as formatted text.
     */
    public static class RewardsSummary
    {
        public final Rewards rewards;

        public RewardsSummary(Rewards rewards)
        {
            this.rewards = rewards;
        }

        public String getPrevRedeemedText()
        {
            return ViewAccessibility.formatCents(rewards.getPrevRedeemed());
        }

        public String getYearlyTotalText()
        {
            return ViewAccessibility.formatCents(rewards.getYearlyCashBackTotal());
        }
    }
}
