/*
 * Loading screen with a card image and a progress indicator; bindBanner styles the indicator and,
 * when a banner is given, sets the image and its accessibility label.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrito.plugin.model.SypiBanner;

public class DigitalCardLoadingView extends FrameLayout {

    public ImageView cardImage;
    public ProgressBar loadingIndicator;

    public DigitalCardLoadingView(Context context) {
        super(context);
        bindViews();
    }

    public final void bindViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.sypi_digital_card_eligibility_loading_view, this, true);
        cardImage = view.findViewById(R.id.ivCard);
        loadingIndicator = view.findViewById(R.id.progressBar);
    }

    public void bindBanner(ConfigManager2 stringMap, SypiBanner banner) {
        // The indicator is styled even when there is no banner, so stringMap must not be null. The
        // banner supplies only the content description, and the image is always the same drawable.
        stringMap.getStyles().applyIndicatorStyle(loadingIndicator);
        if (banner != null) {
            cardImage.setImageResource(R.drawable.sypi_ic_loading_card);
            cardImage.setContentDescription(banner.getAccessibilityLabel());
        }
    }
}
