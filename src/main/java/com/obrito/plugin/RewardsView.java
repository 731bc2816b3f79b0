/*
 * Scroll view holding a rewards progress view and two lists: a menu list and a redeemable-rewards
 * list inside a card. initViews gives each RecyclerView a vertical LinearLayoutManager. bind
 * styles the card, fills the progress view and creates both adapters, and updateRewards later
 * refreshes the rewards list and progress in place. Item callbacks from both adapters are
 * forwarded to the RewardsPresenter set through setListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RewardsView extends NestedScrollView {
    public RewardsProgressView progressView;
    public RecyclerView.LayoutManager menuLayoutManager, redeemableLayoutManager;
    public RecyclerView menuRecycler, redeemableRecycler;
    public RewardsPresenter listener;
    public CardView redeemableCard;
    public RewardsAdapter rewardsAdapter;
    public RewardMenuAdapter menuAdapter;

    /**
     * Passed to the menu adapter in bind, and forwards the chosen menu item as a rewards action.
     */
    public ActionCallback redeemableListener = new ActionCallback() {
        @Override
        public void onResult(RewardsMenuItem item) {
            if (null != listener) {
                listener.onRewardsAction(item);
            }
        }
    };

    /**
     * Passed to the rewards adapter in bind, and forwards the chosen position to onRedeem.
     */
    public IntResultCallback menuListener = new IntResultCallback() {
        @Override
        public void onResult(int which) {
            if (null != listener) {
                listener.onRedeem(which);
            }
        }
    };

    public RewardsView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.sypi_rewards_view,
                this,
                true
        );
        progressView = findViewById(R.id.rewardsProgressView);
        redeemableCard = findViewById(R.id.redeemableRewardsCard);
        redeemableLayoutManager = new LinearLayoutManager(context);
        redeemableRecycler = findViewById(R.id.redeemableRewardsRecyclerView);
        redeemableRecycler.setLayoutManager(redeemableLayoutManager);
        menuLayoutManager = new LinearLayoutManager(context);
        menuRecycler = findViewById(R.id.rewardsMenuRecyclerView);
        menuRecycler.setLayoutManager(menuLayoutManager);
        menuRecycler.addItemDecoration(new DividerItemDecoration(menuRecycler.getContext(), DividerItemDecoration.VERTICAL));
    }

    public void setListener(RewardsPresenter listener) {
        this.listener = listener;
    }

    public void bind(ConfigManager2 c, List rewards, RewardsProgressView.RewardViewData progress, boolean menuNoBottomMargin) {
        FormStyle formStyle = c.getStyle();
        formStyle.applySurfaceBackground(redeemableCard);
        progressView.applyConfig(c);
        progressView.bindRewards(progress);
        // Both adapters are recreated on every bind, which replaces the earlier ones and their
        // items.
        menuAdapter = new RewardMenuAdapter(c, redeemableListener, menuNoBottomMargin);
        menuRecycler.setAdapter(menuAdapter);
        rewardsAdapter = new RewardsAdapter(c, rewards, menuListener);
        redeemableRecycler.setAdapter(rewardsAdapter);
    }

    public void updateRewards(List rewards, RewardsProgressView.RewardViewData progress) {
        // Requires an earlier bind, since rewardsAdapter is created there. A null or empty list
        // keeps the current items, and a null progress keeps the current progress.
        if (null != rewards && !rewards.isEmpty()) {
            rewardsAdapter.setItems(rewards);
        }
        if (null != progress) {
            progressView.bindRewards(progress);
        }
    }
}
