/*
 * A floating card that reviews an autopay change. The constructors add an AutoPayContentView as
 * the card's content, and applyTheme fills its title, message, footer and buttons from the autopay
 * reviewModification content and shows a warning icon. setAutoPay passes the data on to that
 * content view.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

public class AutoPayReviewView2 extends FloatingCardView {

    /**
     * Set only by createReviewView, which the three-argument constructor calls; applyTheme and
     * setAutoPay depend on it being non-null.
     */
    public AutoPayContentView reviewView;

    public AutoPayReviewView2(Context context) {
        this(context, null);
    }

    @Override
    public void applyTheme(ConfigManager2 configManager) {
        super.applyTheme(configManager);
        reviewView.applyTheme(configManager);
        configManager.getContent("autopay", "reviewModification", "agreementMessage")
                .applyText(footerText);
        configManager.getContent("autopay", "reviewModification", "submitButton")
                .applyPrimaryButton(primaryButton);
        configManager.getContent("autopay", "reviewModification", "cancelButton")
                .applySecondaryButton(secondaryButton);
        configManager.getContent("autopay", "reviewModification", "title")
                .applyText(reviewView.titleView);
        configManager.getContent("autopay", "reviewModification", "reviewMessage")
                .applyText(reviewView.messageView);

        // Both sections are made visible every time the theme is applied.
        reviewView.setIcon(R.drawable.sypi_ic_warning_big, configManager.getStyles().getWarningColor());
        reviewView.setSectionsVisible(true, true);
    }

    /**
     * Stores the new view in reviewView as well as returning it for addContent.
     */
    public View createReviewView(Context context) {
        reviewView = new AutoPayContentView(context);
        return reviewView;
    }

    public AutoPayReviewView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayReviewView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addContent(createReviewView(context));
    }

    public void setAutoPay(AutoPay pay) {
        reviewView.setAutoPay(pay);
    }

}
