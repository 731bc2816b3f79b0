/*
 * An error panel for rewards that failed to load: it inflates its layout, fills the error and
 * retry texts from ConfigManager with their colors, and lets the caller attach a click handler to
 * the retry text.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardsUnavailableView extends LinearLayout
{
    public TextView errorText;
    public TextView tapToReloadText;

    /**
     * Calls super directly rather than chaining, so it must call initViews itself, as the
     * three-argument constructor does.
     */
    public RewardsUnavailableView (Context context)
    {
        super(context);

        initViews(context);
    }

    public RewardsUnavailableView (Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RewardsUnavailableView (Context context,
                                   AttributeSet attrs,
                                   int defStyle)
    {
        super(context, attrs, defStyle);

        initViews(context);
    }

    public final void initViews (Context context)
    {
        setOrientation(VERTICAL);

        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);

        // With attachToRoot true, inflate returns this view, so the lookups below search this
        // view's own children.
        View v = inflater.inflate(R.layout.sypi_rewards_unavilable,
                                  this, true);

        errorText = (TextView) v.findViewById(R.id.errorRewardsText);
        tapToReloadText = (TextView) v.findViewById(R.id.tapToReload);


        // Runs before the configuration strings are read.
        SdkHelper.initialize();
        ConfigManager configManager;
        configManager = ConfigManager.getInstance();
        final String errorString = configManager.getString("rewards_get_error_message", "ErrorMessage");
        final String tapToReloadString = configManager.getString("rewards_retry_action_text", "TapReload");

        errorText.setText(errorString);
        tapToReloadText.setText(tapToReloadString);

        ColorStyler.applyTextColor(errorText, "font_color");
        ColorStyler.applyActionColor(tapToReloadText, "rewards_retry_action_text_color");
    }

    public void setTapToReloadOnClick (OnClickListener listener)
    {
        tapToReloadText.setOnClickListener(listener);
    }
}
