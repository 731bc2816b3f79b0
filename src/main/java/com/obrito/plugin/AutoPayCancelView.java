/*
 * Floating card that asks the user to confirm cancelling AutoPay. Every constructor ends in the
 * three-argument one, which builds and adds a single AutoPayContentView. applyTheme and
 * applyAutoPay both depend on that view already existing. Theming fills the card's footer,
 * buttons, title and review message from the "autopay"/"cancel" content keys and tints a warning
 * icon.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

public class AutoPayCancelView extends FloatingCardView {

    public AutoPayContentView contentView;

    public AutoPayCancelView(Context context) {
        this(context, null);
    }

    public AutoPayCancelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPayCancelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The content is built inside the constructor, so contentView is set before applyTheme or
        // applyAutoPay can run.
        addContent(createAutoPayView(context));
    }

    public View createAutoPayView(Context context) {
        // contentView is configured and set to non-compact before it is returned and added to the
        // card.
        contentView = new AutoPayContentView(context);
        contentView.configure(true, true);
        contentView.setCompact(false);
        return contentView;
    }

    @Override
    public void applyTheme(ConfigManager2 content) {
        // The base card theme is applied first, then the content view's own theme; the
        // cancel-specific texts below are applied after both and so are set last.
        super.applyTheme(content);
        contentView.applyTheme(content);
        content.getContent("autopay", "cancel", "agreementMessage").into(footerText);
        content.getContent("autopay", "cancel", "submitButton").intoPrimary(primaryButton);
        content.getContent("autopay", "cancel", "cancelButton").intoSecondary(secondaryButton);
        content.getContent("autopay", "cancel", "title").intoTitle(contentView.titleView);
        content.getContent("autopay", "cancel", "reviewMessage").intoTitle(contentView.reviewMessageView);
        // The large warning icon is tinted with the theme's primary color.
        contentView.setIcon(R.drawable.sypi_ic_warning_big, content.getStyles().getPrimaryColor());
    }

    public void applyAutoPay(AutoPay data) {
        // The AutoPay data is handed to the content view unchanged, and the content view displays
        // it.
        contentView.setAutoPay(data);
    }
}
