/*
 * Wraps an AutoPayContentView in a floating card to show an autopay review step, with agreement
 * text and submit and cancel buttons. The constructor builds the content through createView and
 * adds it to the card. applyTheme fills every text from the "autopay"/"review" content and sets a
 * large warning icon tinted with the primary colour. setAutoPay forwards the data to the content
 * view.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

public class AutoPayReviewView extends FloatingCardView {
    public AutoPayContentView autoPayView;

    public AutoPayReviewView(Context context) {
        this(context, null);
    }

    public AutoPayReviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayReviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // createView assigns autoPayView here, so the field is non-null by the time applyTheme and
        // setAutoPay use it.
        View content = createView(context);
        addContent(content);
    }

    @Override
    public void applyTheme(ConfigManager2 provider) {
        // Base theming runs first. The footer text and the two buttons themed below are fields of
        // the base card.
        super.applyTheme(provider);

        autoPayView.applyTheme(provider);

        provider.getContent("autopay", "review", "agreementMessage").applyTo(footerText);
        provider.getContent("autopay", "review", "submitButton").applyPrimary(primaryButton);
        provider.getContent("autopay", "review", "cancelButton").applySecondary(secondaryButton);
        provider.getContent("autopay", "review", "title").applyTo(autoPayView.titleView);
        provider.getContent("autopay", "review", "reviewMessage").applyTo(autoPayView.messageView);

        // The icon is tinted with the primary colour from the same styles that the base theme
        // applied.
        autoPayView.setIcon(R.drawable.sypi_ic_warning_big, provider.getStyles().getPrimaryColor());
        autoPayView.configure(true, true);
    }

    public void setAutoPay(AutoPay autoPay) {
        this.autoPayView.setAutoPay(autoPay);
    }

    public View createView(Context context) {
        autoPayView = new AutoPayContentView(context);
        return autoPayView;
    }
}
