/*
 * Shows past reward certificates in a vertical list with dividers. The constructors inflate the
 * layout and set up the list, and setRewards later supplies the data through a new
 * CertificateAdapter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PastRewardsView extends ConstraintLayout {
    public RecyclerView rewardsList;
    public CertificateAdapter adapter;

    public PastRewardsView(Context context) {
        // Delegates with no attributes and default style 0, so initViews runs on both construction
        // paths.
        this(context, null, 0);
    }

    public void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_past_rewards_view, this, true);
        rewardsList = findViewById(R.id.pastRewardsList);
        rewardsList.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rewardsList.getContext(),
                DividerItemDecoration.VERTICAL);
        rewardsList.addItemDecoration(dividerItemDecoration);
    }

    public PastRewardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setRewards(ConfigManager2 config, List certificateList) {
        // Each call builds a fresh adapter and replaces the previous one rather than updating it.
        adapter = new CertificateAdapter(config, certificateList);
        rewardsList.setAdapter(adapter);
    }
}
