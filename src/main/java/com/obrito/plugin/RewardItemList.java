/*
 * Shows reward certificates as a vertical stack of rows, one per adapter item, without a scrolling
 * list. The view owns a RewardAdapter and registers an observer on it, so each change the adapter
 * reports tears down every row and builds it again. Each row shows a dollar title, an expiration
 * line styled with spans, and a redeem button. One click listener is shared by all buttons: it
 * finds the tapped row's current position and passes that certificate to the listener set through
 * setRedeemListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.RedeemableCertificate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class RewardItemList extends LinearLayout
{
    /**
     * Created in the constructor, and the observer is registered on that instance only, so an
     * adapter assigned to this public field later would not trigger rebuilds.
     */
    public RewardAdapter adapter;

    // Rebuilds the child views whenever the adapter data changes
    public final DataSetObserver observer = new DataSetObserver () {

        @Override
        public void onChanged ()
        {
            notifyRefresh(RewardItemList.this);
        }

        @Override
        public void onInvalidated ()
        {
            notifyRefresh(RewardItemList.this);
        }
    };

    public RewardItemList (Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RewardItemList (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        adapter = new RewardAdapter(context);

        setOrientation(LinearLayout.VERTICAL);
        // Builds rows for whatever the new adapter already holds before the observer is attached,
        // so the first layout does not wait for a change notification.
        rebuildViews ();

        adapter.registerDataSetObserver(observer);
    }

    public final void rebuildViews ()
    {
        // Every row is discarded and getView gets a null convertView, so each rebuild inflates
        // fresh rows. The InLayout add skips its own layout request, which is why requestLayout
        // and invalidate run once after the loop.
        removeAllViewsInLayout();

        int count = adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            View view = adapter.getView(i, null, this);
            addViewInLayout(view, -1, params);
        }

        requestLayout();
        invalidate();
    }

    /**
     * Runs the rebuild at once on the calling thread, so the adapter's change notifications must
     * come from the UI thread.
     */
    public static void notifyRefresh (RewardItemList view)
    {
        view.rebuildViews();
    }

    public interface RedeemListener
    {
        void onRedeem (RedeemableCertificate certificate);
    }

    public void setRedeemListener (RedeemListener redeemListener)
    {
        // The adapter keeps only a weak reference, so the caller must also hold the listener
        // strongly. Otherwise it can be collected, and redeem taps then do nothing.
        adapter.setListener(redeemListener);
    }

    public void setCertificates (List<RedeemableCertificate> certificatesList)
    {
        adapter.setItems(certificatesList);
    }

    /**
     * Stored as the tag of both the row and its button. The position is rewritten on every bind,
     * so the shared click listener resolves the item that is shown now.
     */
    public static class RewardViewHolder
    {
        public TextView amountView;
        public TextView subtitleView;
        public AppCompatButton redeemButton;
        public int position;
    }

    public static class RewardAdapter extends ListAdapterBase<RedeemableCertificate>
    {
        public WeakReference<RedeemListener> listenerRef =
                new WeakReference<>(null);

        public final String redeemButtonText;
        public final String useBeforeText;
        public final String expireSoonText;
        public final String rewardLabelText;

        public final View.OnClickListener itemClickListener =
                new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        // The tag is the holder set in getView, so v must be a redeem button made
                        // by this adapter. The item is looked up by the holder's position at click
                        // time.
                        RewardViewHolder viewHolder = (RewardViewHolder)v.getTag();
                        RedeemListener listener = listenerRef.get();
                        if (listener != null)
                        {
                            listener.onRedeem(getItem(viewHolder.position));
                        }
                    }
                };

        public RewardAdapter (Context context)
        {
            super(context);

            ConfigManager configManager;
            configManager = ConfigManager.getInstance();

            // The fields are final and read once here, so configuration changes made later never
            // reach this adapter's labels.
            redeemButtonText = configManager.getString("rewards_reedeem_button_text", "RedeemBtn");
            useBeforeText = configManager.getString("rewards_redeem_usebefore_label_text", "UseBeforeText");
            expireSoonText = configManager.getString("rewards_redeem_expiration_label_text", "ExpireSoonText");
            rewardLabelText = configManager.getString("rewards_name_label_text", "RewardLabel");
        }

        public void setListener (RedeemListener listener)
        {
            listenerRef = new WeakReference <>(listener);
        }

        /**
         * offset0 marks where the header color ends. Take a 12-character header on an expiring
         * certificate: the separator moves offset0 to 15, so [0,15) gets the header color, and a
         * 4-character warning at [15,19) is bold and in the label color. If the certificate is not
         * expiring, offset0 equals the full length and the whole string takes the header color.
         */
        public SpannableString buildExpirationLabel (RedeemableCertificate certificate)
        {
            StringBuilder builder;

            builder = new StringBuilder(String.format("%s %s",
                                                      useBeforeText, certificate.getExpirationDate()));

            int offset0 = builder.length();
            if (certificate.isExpiring())
            {
                builder.append(" | ");
                offset0 = builder.length();
                builder.append(expireSoonText);
            }

            int offsetEnd = builder.length();

            ConfigManager configManager = ConfigManager.getInstance();

            int headerColor = configManager
                    .getColor("rewards_redeem_usebefore_label_color",
                              "font_color", Color.BLACK);

            SpannableString spannedTitle = new SpannableString(builder.toString());
            spannedTitle.setSpan(new ForegroundColorSpan(headerColor), 0, offset0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (certificate.isExpiring())
            {
                StyleSpan labelSpan = new StyleSpan(Typeface.BOLD);
                int labelColor = ConfigManager.getInstance()
                        .getColor("rewards_redeem_expiration_label_color",
                                  "font_color", Color.BLACK);

                spannedTitle.setSpan(labelSpan, offset0, offsetEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedTitle.setSpan(new ForegroundColorSpan(labelColor), offset0, offsetEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return spannedTitle;
        }

        /** {@inheritDoc} */
        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {
            // Only a null convertView leads to inflation, wiring and one-time styling, and
            // rebuildViews always passes null. A reused view keeps its button text and colors and
            // is only rebound below.
            if (v == null)
            {
                v = inflater.inflate(R.layout.sypi_reward_item, parent, false);

                RewardViewHolder viewHolder;
                viewHolder = new RewardViewHolder();
                viewHolder.amountView = (TextView)v.findViewById(R.id.itemAmount);
                viewHolder.subtitleView = (TextView)v.findViewById(R.id.itemSubtitle);
                viewHolder.redeemButton = (AppCompatButton)v.findViewById(R.id.redeemButton);
                viewHolder.redeemButton.setOnClickListener(itemClickListener);

                v.setTag(viewHolder);
                viewHolder.redeemButton.setTag(viewHolder);

                ColorStyler.applyTextColor(viewHolder.amountView, "rewards_unit_label_color");
                ColorStyler.applyButtonColors(viewHolder.redeemButton,
                                              "rewards_redeem_button_color",
                                              "rewards_redeem_button_text_color");

                viewHolder.redeemButton.setText(redeemButtonText);

            }

            RedeemableCertificate certificate = getItem(pos);
            RewardViewHolder viewHolder = (RewardViewHolder)v.getTag();
            viewHolder.position = pos;

            viewHolder.amountView.setText(formatTitle(certificate));
            viewHolder.subtitleView.setText(buildExpirationLabel(certificate));

            return v;
        }

        public String formatTitle(RedeemableCertificate certificate)
        {
            // With an amount of 25 and label text "Points" this gives "$25 Points". The %d
            // conversion requires getRewardAmount to return an integral type.
            return String.format(Locale.US, "$%d %s",
                                 certificate.getRewardAmount(),
                                 rewardLabelText);
        }
    }
}
