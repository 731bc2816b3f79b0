/*
 * Feeds a RecyclerView of card-account rows. Each BannerItem is built from a card account: it
 * takes its art URL from a banner manager and formats its title and balance. The adapter keeps its
 * own copy of the items and creates every row as an AccountSelectViewHolder, styled once from the
 * config. It binds each item together with the shared click listener.
 */
package com.obrito.plugin;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.model.SypiBanner;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter{

    public interface BannerClickListener {
        void onBannerClick(BannerItem item);
    }

    public static class BannerItem {
        public Integer typeCode;
        public String maskedNumber;
        public String imageUrl;
        public String last4;
        public String title;

        public BannerItem (AccountState.CardAccount card, BannerManager bannerManager) {
            // Looks up the banner group "account_page_card_art" by the card's art label. No match
            // leaves the URL as an empty string.
            SypiBanner bannerItem = bannerManager.findBannerByLabel("account_page_card_art", card.getCardArtLabel());
            this.imageUrl = bannerItem != null ? bannerItem.getImageUrl() : "";
            // For example, card name "Gold" with last4 "1234" gives "Gold (x1234)".
            this.title = String.format("%s (x%s)", card.getCardName(), card.getLast4());
            // This field holds the card balance after normalizeCurrency, not a card number.
            this.maskedNumber = ViewAccessibility.normalizeCurrency(card.getBalance());
            this.typeCode = card.getIndex();
            this.last4 = card.getLast4();
        }

        public Integer getTypeCode() {
            return typeCode;
        }

        public String getMaskedNumber() {
            return maskedNumber;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLast4() {
            return last4;
        }

        public String getTitle() {
            return title;
        }
    }

    public final ConfigManager2 session;
    public final BannerClickListener listener;
    public final List items = new ArrayList<BannerItem>();

    public BannerAdapter(BannerClickListener listener, ConfigManager2 configurationProvider) {
        this.listener = listener;
        this.session = configurationProvider;
    }

    public void setItems(List<BannerItem> items) {
        // The contents are replaced rather than the reference, so the final field keeps the same
        // list object.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only AccountSelectViewHolder rows are bound. A null entry is skipped, which leaves the
        // recycled row with its previous content.
        if(holder instanceof AccountSelectViewHolder){
            BannerItem item = (BannerItem)items.get(position);
            if(item != null) {
                ((AccountSelectViewHolder)holder).bindItem(item, this.listener);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AccountSelectViewHolder holder = AccountSelectViewHolder.create(parent);
        // Styling from the session happens once per holder when it is created, not on every bind.
        holder.bind(this.session);
        return holder;
    }
}
