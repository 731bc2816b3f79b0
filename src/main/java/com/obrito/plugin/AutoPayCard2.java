/*
 * A floating card showing an auto-pay summary. The base constructor builds the frame, and this
 * constructor adds an AutoPayContentView to its body. applyTheme styles the base, then the
 * content, then the title and both button texts from the "autopay"/"summary" content.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrito.plugin.model.AutoPay;

public class AutoPayCard2 extends FloatingCardView
{
    public AutoPayContentView autoPayView;


    public AutoPayCard2(@NonNull Context context)
    {
        this(context, null);
    }

    public AutoPayCard2(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoPayCard2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The super constructor has already inflated contentLayout, so addContent can run here.
        addContent(createAutoPayView(context));
    }

    @Override
    public void applyTheme(ConfigManager2 textProvider)
    {
        super.applyTheme(textProvider);

        // Base styling runs first; the content view and the texts below are styled after it.
        autoPayView.applyTheme(textProvider);
        textProvider.getContent("autopay", "summary", "title").applyTo(autoPayView.titleView);
        textProvider.getContent("autopay", "summary", "submitButton").applyToPrimaryButton(primaryButton);
        textProvider.getContent("autopay", "summary", "cancelButton").applyToSecondaryButton(secondaryButton);
    }

    public View createAutoPayView(@NonNull Context context)
    {
        autoPayView = new AutoPayContentView(context);
        autoPayView.configure(true, false);
        return autoPayView;
    }

    public void bindAutoPay(AutoPay autoPay)
    {
        autoPayView.bind(autoPay, false);
    }
}
