/*
 * Supplies the reason cards for the landing view's horizontal carousel. The adapter keeps its own
 * list, refilled from the one it is given. Each card view is tinted with the theme once when
 * created, and binding only swaps in the three texts of the reason at that position.
 */
package com.obrito.plugin.creditscore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class ReasonsAdapter extends RecyclerView.Adapter<ReasonsAdapter.ReasonViewHolder> {

    /**
     * Owned by the adapter; setItems replaces its contents, never the reference.
     */
    public List<CreditScoreInfo.ScoreReason> items = new ArrayList<>();
    public ConfigManager2 theme;

    public ReasonsAdapter(List<CreditScoreInfo.ScoreReason> reasons, ConfigManager2 theme) {
        this.theme = theme;
        setItems(reasons);
    }

    /**
     * A null or empty list is ignored, so the adapter keeps its previous reasons rather than
     * clearing them. Otherwise the contents are replaced and all rows rebound.
     */
    public synchronized void setItems(List<CreditScoreInfo.ScoreReason> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sypi_credit_score_carousel_item, parent, false);
        ReasonViewHolder holder = new ReasonViewHolder(view);
        // Theming happens once per holder; recycled holders keep their colors and only have their
        // text rebound.
        holder.applyTheme(theme);
        return holder;
    }

    public class ReasonViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public ImageView warningIcon;
        public TextView descriptionText;
        public TextView explanationText;
        public TextView resolutionText;

        public ReasonViewHolder(View root) {
            super(root);
            this.root = root;
            warningIcon = root.findViewById(R.id.ivWarning);
            descriptionText = root.findViewById(R.id.tvDescription);
            explanationText = root.findViewById(R.id.tvExplanation);
            resolutionText = root.findViewById(R.id.tvResolution);
        }

        /**
         * All four views take the theme's on-surface color, and the resolution line is further
         * dimmed to 60% opacity.
         */
        public void applyTheme(ConfigManager2 theme) {
            warningIcon.setColorFilter(theme.getStyles().getOnSurfaceColor());
            descriptionText.setTextColor(theme.getStyles().getOnSurfaceColor());
            explanationText.setTextColor(theme.getStyles().getOnSurfaceColor());
            resolutionText.setTextColor(theme.getStyles().getOnSurfaceColor());
            resolutionText.setAlpha(0.6f);
        }

        public void bind(CreditScoreInfo.ScoreReason reason) {
            descriptionText.setText(reason.getDescription());
            explanationText.setText(reason.getExplanation());
            resolutionText.setText(reason.getResolution());
        }
    }
}
