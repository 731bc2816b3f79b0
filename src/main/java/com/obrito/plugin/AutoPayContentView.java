package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrito.plugin.model.AutoPay;

/**
 * The body of the autopay cards: an icon, a title, a message, a review message and the autopay's
 * details (payment option, next date, bank account). Compact or collapsed hides the details.
 */
public class AutoPayContentView extends LinearLayout {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView messageView;
    public final TextView reviewMessageView;
    public final TextView detailsView;

    public AutoPayContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        messageView = new TextView(context);
        reviewMessageView = new TextView(context);
        detailsView = new TextView(context);
        addView(iconView);
        addView(titleView);
        addView(messageView);
        addView(reviewMessageView);
        addView(detailsView);
    }

    public void applyTheme(ConfigManager2 config) {
        FormStyle styles = config.getStyles();
        styles.applyOnBackgroundText(titleView);
        styles.applyOnBackgroundText(messageView);
        styles.applyOnBackgroundText(reviewMessageView);
        styles.applyOnBackgroundText(detailsView);
    }

    public void setIcon(int drawableRes, int tint) {
        iconView.setImageResource(drawableRes);
        iconView.setImageTintList(ColorStateList.valueOf(tint));
    }

    public void configure(boolean titleVisible, boolean messageVisible) {
        titleView.setVisibility(titleVisible ? VISIBLE : GONE);
        messageView.setVisibility(messageVisible ? VISIBLE : GONE);
    }

    public void setSectionsVisible(boolean titleVisible, boolean messageVisible) {
        configure(titleVisible, messageVisible);
    }

    public void setActionsVisible(boolean titleVisible, boolean messageVisible) {
        configure(titleVisible, messageVisible);
    }

    public void setCompact(boolean compact) {
        detailsView.setVisibility(compact ? GONE : VISIBLE);
    }

    public void setCollapsed(boolean collapsed) {
        setCompact(collapsed);
    }

    public void setAutoPay(AutoPay autoPay) {
        if (autoPay == null) {
            detailsView.setText("");
            return;
        }
        StringBuilder details = new StringBuilder(String.valueOf(autoPay.getPaymentOptionDesc()));
        if (autoPay.getNextDueDate() != null) {
            details.append('\n').append(autoPay.getNextDueDateText());
        }
        if (autoPay.getBankAccount() != null) {
            details.append('\n').append(autoPay.getBankAccount().getNickNameWithLast4AccountNumbers());
        }
        detailsView.setText(details);
    }

    public void bind(AutoPay autoPay, boolean compact) {
        setAutoPay(autoPay);
        setCompact(compact);
    }
}
