/*
 * Lists redeemable certificates in a RecyclerView. Each row shows an amount, an expiry date and a
 * redeem link. Row labels come from ConfigManager2 content templates, where the template's key
 * text is replaced by the row's value. A redeem tap reports the bound position through the
 * IntResultCallback given to the adapter.
 */
package com.obrito.plugin;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dynatrace.android.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.CertificateViewHolder> {

    public static class CertificateViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout detailsGroup;
        public TextView amountView;
        public TextView expiryView;
        public TextView redeemButton;

        public CertificateViewHolder(@NonNull View itemView, ConfigManager2 provider) {
            super(itemView);

            this.rootView = itemView;

            detailsGroup = (LinearLayout) itemView.findViewById(R.id.rewardDetailsViewGroup);
            amountView = itemView.findViewById(R.id.rewardAmount);
            expiryView = itemView.findViewById(R.id.rewardExpiry);
            redeemButton = itemView.findViewById(R.id.redemptionCTA);

            // Colours that never change per row are set once here, when the view is created,
            // instead of on every bind.
            provider.getStyles().applyTextColorKey(amountView, "onSurface");
            provider.getStyles().applyTextColorKey(expiryView, "onSurface");
            redeemButton.setTextColor(provider.getStyles().getPaletteColor("primary", Color.BLACK));
        }

        public void bind(int idx, Certificate item, IntResultCallback onRedeemClicked, ConfigManager2 provider) {
            amountView.setText(formatLabel(CurrencyFormatter.formatRewardValue(item.getIssuedValue()), provider.getContent("rewards", "rewardsView", "certificateAmountLabel")));
            expiryView.setText(formatLabel(item.getExpirationDate(), provider.getContent("rewards", "rewardsView", "expirationLabel")));
            redeemButton.setText(provider.getContent("rewards", "rewardsView", "redemptionCTALabel").getValue());
            // Primary falls back to black when the palette has no primary entry.
            redeemButton.setTextColor(provider.getStyles().getPaletteColor("primary", Color.BLACK));

            redeemButton.setOnClickListener(v -> {
                Callback.onClick_enter(v);
                try {
                    // Reports the position captured at bind time.
                    onRedeemClicked.onResult(idx);
                } finally {
                    Callback.onClick_exit();
                }
            });
        }

        public final String formatLabel(String label, ContentItem source) {
            // Replaces every occurrence of the content key in the template; for example, a value
            // "Amount: AMT" with key "AMT" and label "$10" gives "Amount: $10".
            String newLabel = source.getValue();
            return newLabel.replace(source.getKey(), label);
        }
    }

    public List items;
    public ConfigManager2 contentProvider;
    public IntResultCallback redeemCallback;

    public RewardsAdapter(ConfigManager2 contentProvider, List rewards, IntResultCallback redeemCallback) {
        // The list must exist before setItems, which writes into it.
        this.items = new ArrayList();
        this.contentProvider = contentProvider;
        this.redeemCallback = redeemCallback;
        setItems(rewards);
    }

    public synchronized void setItems(List items) {
        // A null or empty list is ignored, so the previous items stay on screen; setItems itself
        // posts no change notification to the RecyclerView.
        if(items == null || items.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CertificateViewHolder holder, int position) {
        // Every item must be a Certificate, or this cast throws.
        Certificate certificate = (Certificate) items.get(position);
        holder.bind(position, certificate, this.redeemCallback, this.contentProvider);
    }

    @NonNull
    @Override
    public CertificateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.sypi_redeemable_reward_item, parent, false);
        return new CertificateViewHolder(view, this.contentProvider);
    }
}
