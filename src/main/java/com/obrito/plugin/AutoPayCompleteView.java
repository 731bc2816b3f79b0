/*
 * A floating card shown when autopay setup completes. The constructor builds an AutoPayContentView
 * with both of its action areas hidden, adds it as the card's content and hides the secondary
 * element. applyTheme looks up the header, subtitle and submit-button content under
 * autopay/complete and hands them to bindContent. bindContent styles the card and the content
 * view, then sets the header text and success icon, the footer text and the primary button.
 * setAutoPay only forwards its data to the content view.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.obrito.plugin.model.AutoPay;

public class AutoPayCompleteView extends FloatingCardView {

    public AutoPayContentView contentView;

    public AutoPayCompleteView(Context context) {
        this(context, null);
    }

    public AutoPayCompleteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayCompleteView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addContent(createContentView(context));

        setSecondaryVisible(false);
    }

    public View createContentView(Context context) {
        contentView = new AutoPayContentView(context);
        contentView.setActionsVisible(false, false);
        return contentView;
    }

    public AutoPayContentView getContentView() {
        return contentView;
    }

    @Override
    public void applyTheme(ConfigManager2 contents) {
        bindContent(contents,
                contents.getContent("autopay", "complete", "header"),
                contents.getContent("autopay", "complete", "subtitle"),
                contents.getContent("autopay", "complete", "submitButton"));
    }

    public void bindContent(ConfigManager2 contents, ContentItem header, ContentItem footer, ContentItem primary) {
        super.applyTheme(contents);

        contentView.applyTheme(contents);

        setHeaderText(header.getValue(), header.getAccessibilityLabel());

        setHeaderIcon(R.drawable.sypi_ic_success_big);

        footer.bindText(footerText);
        primary.applyQuaternaryStyle(primaryButton);
    }

    public void setAutoPay(AutoPay ap) {
        contentView.setAutoPay(ap);
    }

    public void setMessageText(ContentItem contentItem) {

        // Content may carry the two-character sequence backslash-n, which this turns into a real
        // line break, so the text "Saved\nThanks" displays on two lines.
        String demoFormatted = contentItem.getValue().replace("\\n", "\n");

        footerText.setText(demoFormatted);
    }
}
