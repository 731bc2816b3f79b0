/*
 * RecyclerView adapter that lists every RewardsMenuItem in enum order as a labeled row with a
 * tinted caret. Each bound row fetches its label from the "rewards"/"rewardsView" content and
 * passes its item to the ActionCallback when tapped. When hidePastRewards is set, the past rewards
 * row stays in the list but is collapsed to zero size, so the item count and positions never
 * change.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dynatrace.android.callback.Callback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RewardMenuAdapter extends RecyclerView.Adapter<RewardMenuAdapter.RewardMenuViewHolder> {
    public final ConfigManager2 strings;
    public List<RewardsMenuItem> items = Collections.emptyList();
    public final ActionCallback listener;
    public boolean hidePastRewards;

    public RewardMenuAdapter(ConfigManager2 strings, ActionCallback listener, boolean hidePastRewards) {
        this.strings = strings;
        this.listener = listener;
        // Replaces the empty-list default with a fixed-size list of all enum values; positions
        // follow declaration order.
        this.items = Arrays.asList(RewardsMenuItem.values());
        this.hidePastRewards = hidePastRewards;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RewardMenuViewHolder holder, int position) {
        RewardsMenuItem item = items.get(position);

        // Only the first row sets its divider visible here.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        }

        if (item.getButtonId() == R.id.pastRewardsButton && hidePastRewards) {
            holder.itemView.setVisibility(View.GONE);
            // Zero-size params hide the row without removing it, so getItemCount and the positions
            // stay as they are.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
        else {
            holder.itemView.setVisibility(View.VISIBLE);
            // Restores the params captured when the holder was created, which undoes the collapse
            // if this holder showed the hidden row before.
            holder.itemView.setLayoutParams(holder.defaultParams);
            holder.bind(item, listener, strings);
        }
    }

    @Override
    public RewardMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(R.layout.sypi_rewards_menu_item, parent, false);
        return new RewardMenuViewHolder(row, strings);
    }


    public class RewardMenuViewHolder extends RecyclerView.ViewHolder {
        public View row;
        public TextView label;
        public ImageView caret;
        public View divider;
        private final ViewGroup.LayoutParams defaultParams;

        public RewardMenuViewHolder(View row, ConfigManager2 strings) {
            super(row);
            this.row = row;
            // Captured right after inflation, so the zero-size params set later never replace the
            // original.
            defaultParams = row.getLayoutParams();
            label = row.findViewById(R.id.label);
            caret = row.findViewById(R.id.caret);
            divider = row.findViewById(R.id.divider);
            strings.getStyles().applyImageTint(caret, "primary");
        }

        public void bind(final RewardsMenuItem item, final ActionCallback actionListener, final ConfigManager2 contentManager) {
            contentManager.getContent("rewards","rewardsView", item.getLabelKey()).applyTo(label);
            row.setOnClickListener(view -> {
                Callback.onClick_enter(view);
                try {
                    onItemClick(actionListener, item, view);
                    Callback.onClick_exit();
                } catch (Throwable e) {
                    Callback.onClick_exit();
                    throw e;
                }
            });
            // Posted to the row's message queue, so the id changes after this bind returns.
            row.post(() -> label.setId(item.labelId));
        }

        private void onItemClick(final ActionCallback actionListener, final RewardsMenuItem item, final View view) {

            // The adapter does no handling itself; the callback receives the tapped enum item.
            actionListener.onResult(item);
        }
    }
}
