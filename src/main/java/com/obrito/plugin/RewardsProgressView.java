/*
 * A compound view that inflates one layout holding both a linear progress-bar group and a circular
 * arc group, and shows rewards progress in one of them. applyConfig must run before bindRewards,
 * because it styles the child views, reads the rewardsLinear feature flag and loads the
 * description and subtext strings that bindRewards relies on. bindRewards sets the label text
 * first, then fills one group and hides the other through visibility. RewardViewData wraps a
 * Rewards object and turns its values into display text and a whole-number percentage.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.ArcProgress;

public class RewardsProgressView extends ConstraintLayout {
    /**
     * Filled by applyConfig from the rewards/progressView content and stays null until it runs;
     * setRewardsProgressLabel picks one of the two.
     */
    public String dollarsProgressDescription;
    public String pointsProgressDescription;

    public ProgressBar linearProgressBar;
    public TextView linearRewardAmount;
    public TextView linearPointsAccrued;
    public TextView linearPointsMax;
    public ViewGroup linearViewGroup;
    public View centerPoint;

    /**
     * Set by applyConfig; while false, which is also its initial value, bindRewards shows the
     * circular group.
     */
    public boolean rewardsLinear;

    public ArcProgress circularProgressBar;
    public TextView circularRewardsAmount;
    public TextView circularSubtextView;

    public String circularSubtext;

    public TextView rewardsProgressLabel;

    public ViewGroup circularViewGroup;

    public String noRewardsLabel;

    public RewardsProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public RewardsProgressView(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so inflation happens once, in the
        // three-argument constructor.
        this(context, attrs, 0);
    }

    public RewardsProgressView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        initViews(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so the
     * lookups below find them; every later method dereferences these fields.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.
                sypi_rewards_progress_view, this, true);
        rewardsProgressLabel = findViewById(R.id.
                rewardsProgressLabel);

        linearViewGroup = findViewById(R.id.
                linearRewardsProgressViewGroup);
        linearRewardAmount = findViewById(R.id.
                tvLinearRewardAmount);
        linearPointsAccrued = findViewById(R.id.
                tvLinearPointsAccrued);
        linearPointsMax = findViewById(R.id.
                tvLinearPointsMax);
        linearProgressBar = findViewById(R.id.
                linearProgressBar);
        centerPoint = findViewById(R.id.
                centerPoint);

        circularViewGroup = findViewById(R.id.
                circularRewardsProgressViewGroup);
        circularRewardsAmount = findViewById(R.id.
                tvCircularRewardsAmount);
        circularSubtextView = findViewById(R.id.
                tvCircularRewardsSubtext);
        circularProgressBar = findViewById(R.id.
                circularProgressBar);
    }

    public final void showCircularProgress(RewardViewData data) {
        circularRewardsAmount.setText(String.valueOf(data.getBalanceText()));
        // A max of 100 lets the percentage be used directly, so a getPercentToNext of 37 fills 37%
        // of the arc.
        circularProgressBar.setMax(100);
        circularProgressBar.setProgress(data.getPercentToNext());
        // Hides the linear group so only one style is visible at a time.
        linearViewGroup.setVisibility(GONE);
        circularViewGroup.setVisibility(VISIBLE);
        circularSubtextView.setText(circularSubtext);
    }

    public final void showLinearProgress(RewardViewData data) {
        // The amount goes through normalizeCurrency, while the accrued-points field below shows
        // the same balance text unchanged.
        linearRewardAmount.setText(ViewAccessibility.normalizeCurrency
                (data.getBalanceText()));
        linearPointsMax.setText(String.valueOf(data.getCertificateThreshold()));
        linearPointsAccrued.setText(String.valueOf(data.getBalanceText()));
        linearProgressBar.setMax(100);
        linearProgressBar.setProgress(data.getPercentToNext());
        circularViewGroup.setVisibility(GONE);
        linearRewardAmount.setVisibility(VISIBLE);
        linearViewGroup.setVisibility(VISIBLE);
    }

    private void setRewardsProgressLabel(RewardViewData data) {
        String progressPhrase;
        // equals is called on the denomination itself, so a null denomination throws here. "CENTS"
        // selects the dollars phrase, and any other value selects the points phrase.
        if (data.getNextCertificateDenomination().equals("CENTS")) {
            progressPhrase = dollarsProgressDescription;
        } else {
            progressPhrase = pointsProgressDescription;
        }

        // The certificate text and the phrase are joined by one space, so "$10.00" and a phrase P
        // give "$10.00 P".
        String phrase = String.format("%s %s",
                data.getCertificateDollarsText(), progressPhrase);
        rewardsProgressLabel.setText(phrase);
    }

    public static class RewardViewData {
        public final Rewards rewards;

        public RewardViewData(Rewards rewards) {
            this.rewards = rewards;
        }

        /**
         * Returns the ceiling of the percentage to the next reward.
         */
        public int getPercentToNext() {
            // Rounds any fraction up, so 42.1 becomes 43 and 99.2 becomes 100, which fills the
            // bar.
            return (int)Math.ceil(rewards.getPercentToNextReward());
        }

        public String getBalanceText() {
            // The constant-first equals also handles a null denomination, which falls through to
            // the point path.
            if ("CENTS".equals(rewards.getCurrentBalanceDenomination())) {
                return ViewAccessibility.formatCentsLong(rewards.getCurrentBalance());
            }

            // A corrected balance of 0 falls back to the current balance: corrected 0 with current
            // 250 gives "250", and corrected 240 gives "240".
            int correctedBalance = rewards.getCorrectedBalance();
            return String.valueOf(correctedBalance == 0 ? rewards.getCurrentBalance() : correctedBalance);
        }

        public String getCertificateDollarsText() {
            return CurrencyFormatter.formatRewardValue(rewards.getTotalAvailableCertificateDollars());
        }

        public String getNextCertificateDenomination() {
            return rewards.getAmountToNextCertificateDenomination();
        }

        public int getCertificateThreshold() {
            return rewards.getCertificateThreshold();
        }
    }

    public final boolean isRewardsLinear(ConfigManager2 configManager2) {
        // If the rewardsLinear flag is missing, the default false selects the circular style.
        return configManager2.getFeatures().getBoolean("rewardsLinear", false);
    }

    public void applyConfig(ConfigManager2 configManager2) {
        configManager2.getStyles().applyBackground(this);

        int circularProgressFinishedStrokeColor = configManager2.getStyles().getProgressFinishedColor();
        int circularProgressUnfinishedStrokeColor = configManager2.getStyles().getProgressUnfinishedColor();
        // Only the arc takes its stroke colors here, and the linear bar is styled through
        // styleProgressBar below.
        circularProgressBar.setFinishedStrokeColor(circularProgressFinishedStrokeColor);
        circularProgressBar.setUnfinishedStrokeColor(circularProgressUnfinishedStrokeColor);

        configManager2.getStyles().styleText(circularRewardsAmount);
        configManager2.getStyles().styleProgressBar(linearProgressBar);
        configManager2.getStyles().styleText(linearPointsAccrued);
        configManager2.getStyles().styleText(linearPointsMax);
        configManager2.getStyles().styleText(circularSubtextView);
        configManager2.getStyles().styleText(rewardsProgressLabel);


        // The layout choice is read only here, so a bindRewards call before applyConfig always
        // uses the circular group.
        rewardsLinear = isRewardsLinear(configManager2);

        dollarsProgressDescription = configManager2.getContent("rewards",
                "progressView", "dollarsProgressDescription").getText();
        pointsProgressDescription = configManager2.getContent("rewards",
                "progressView", "pointsProgressDescription").getText();
        noRewardsLabel = configManager2.getContent("rewards",
                "progressView", "noRewardsLabel").getText();
        circularSubtext = configManager2.getContent("rewards",
                "progressView", "circularRewardsSubtext").getText();
        
    }

    public void bindRewards(RewardViewData data) {
        // The label is set before the layout branch, so both styles show the same label.
        setRewardsProgressLabel(data);

        if (rewardsLinear) {
            showLinearProgress(data);
        } else {
            showCircularProgress(data);
        }
    }

    public void applyContent(ConfigManager2 configManager2) {
        // Delegates entirely, so calling applyContent or applyConfig has the same effect.
        applyConfig(configManager2);
    }
}
