/*
 * Shows a list of Category rows in a RecyclerView, each with a title, a description and a value
 * formatted by ViewAccessibility.formatCents, styled from a ConfigManager2. The adapter keeps its
 * own list of items, and onBindViewHolder fills a holder from that list and applies the theme
 * again on every bind.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView amountView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            amountView = itemView.findViewById(R.id.tvAmount);
        }

        public void bindCategory(Category category) {
            titleView.setText(category.getTitle());
            descriptionView.setText(category.getDescription());
            amountView.setText(ViewAccessibility.formatCents(category.getValue()));
        }

        public void applyTheme(ConfigManager2 themeProvider) {
            FormStyle styles = themeProvider.getStyles();
            styles.applyOnSurfaceText(titleView);
            styles.applyOnSurfaceText(descriptionView);
            styles.applyOnBackgroundText(amountView);
        }
    }

    public final List<Category> categories = new ArrayList<>();
    public final ConfigManager2 themeProvider;

    public CategoryAdapter(List<Category> categories, ConfigManager2 themeProvider) {
        this.themeProvider = themeProvider;
        setCategories(categories);
    }

    /**
     * A null or empty list is ignored, so the previous rows stay on screen and this method can
     * never clear the adapter. A non-empty list replaces the contents in the adapter's own list
     * and triggers a full redraw.
     */
    public synchronized void setCategories(List<Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }

        this.categories.clear();
        this.categories.addAll(categories);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bindCategory(categories.get(position));
        // Styling runs on every bind, not once when the holder is created.
        holder.applyTheme(themeProvider);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sypi_cash_back_category, parent, false);
        return new CategoryViewHolder(item);
    }
}
