/*
 * Holds the child views of one row in a RecyclerView list of card accounts and fills them in two
 * steps. bind styles the row from the shared config and sets the balance label text, and bindItem
 * puts one banner item's card art, title and masked number into the row and wires its click.
 * create inflates the row layout, and the constructor looks up the five child views once so that
 * later binds on a recycled row reuse them.
 */
package com.obrito.plugin;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class AccountSelectViewHolder extends RecyclerView.ViewHolder {

    public final ImageView cardImage;
    public final ImageView nextIcon;
    public final TextView titleView;
    public final TextView balanceLabelView;
    public final TextView balanceView;

    public AccountSelectViewHolder(final View itemView) {
        super(itemView);
        cardImage = itemView.findViewById(R.id.ivCard);
        nextIcon = itemView.findViewById(R.id.ivIconNext);
        titleView = itemView.findViewById(R.id.tvTitle);
        balanceLabelView = itemView.findViewById(R.id.tvBalanceLabel);
        balanceView = itemView.findViewById(R.id.tvBalance);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. Attaching it here as
     * well would try to add the same view to the parent twice.
     */
    public static AccountSelectViewHolder create(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.sypi_account_select_item, parent, false);
        return new AccountSelectViewHolder(view);
    }


    public void setTextValue(final TextView view, final String value) {
        view.setText(value);
    }

    /**
     * The label comes from content path accountSelect/currentBalance. getContent returns a
     * placeholder item instead of null when that path is missing, so getValue is safe to call. The
     * styles must already be loaded, because getStyles returns null before load.
     */
    public void bind(final ConfigManager2 locator) {
        final FormStyle palette = locator.getStyles();
        final String label = locator.getContent("accountSelect", "currentBalance").getValue();

        // The next-arrow icon is tinted with the palette's primary color, wrapped as a
        // single-state ColorStateList.
        ImageViewCompat.setImageTintList(nextIcon, ColorStateList.valueOf(palette.getPrimaryColor()));
        balanceLabelView.setText(label);
        palette.applyOnSurfaceText(balanceLabelView);
        palette.applyOnSurfaceText(balanceView);
        palette.applyOnSurfaceText(titleView);
    }

    /**
     * This runs each time a row is rebound. The click listener is replaced on every call, so a
     * recycled row reports the item it shows now rather than the one it showed before.
     */
    public void bindItem(final BannerAdapter.BannerItem item, final BannerAdapter.BannerClickListener listener) {
        loadCardArt(cardImage, item.getImageUrl());
        setTextValue(titleView, item.getTitle());
        setText(balanceView, item.getMaskedNumber());
        itemView.setOnClickListener(v -> notifyClick(listener, item, v));
    }

    /**
     * Only the item is forwarded to the listener. The listener must be non-null, or the click
     * throws.
     */
    public static void notifyClick(final BannerAdapter.BannerClickListener listener, final BannerAdapter.BannerItem item, final View view) {
        listener.onBannerClick(item);
    }

    /**
     * A null or empty URL shows the silver card art directly. Otherwise the same drawable is used
     * as the placeholder while the image loads.
     */
    public void loadCardArt(final ImageView imageView, final String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.sypi_cardart_silver);
        } else {
            ImageLoader.loadImageWithPlaceholder(imageUrl, imageView, R.drawable.sypi_cardart_silver);
        }
    }

    public void setText(final TextView textView, final String text) {
        textView.setText(text);
    }
}
