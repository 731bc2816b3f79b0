/*
 * Scrollable page of ten credit score tips, with a disclaimer and a button that leads back to the
 * score. initViews inflates the layout into this view and caches every tip icon, tip text, the
 * button and the disclaimer. bindContent fills the texts from the "creditScore"/"tips" content and
 * tints the icons with the theme's primary color. Taps on the button go to
 * presenter.openCreditScore, so setPresenter must be called before the user can tap.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

public class CreditScoreTipsView extends NestedScrollView {

    /**
     * Each numbered icon and text pair corresponds to the ivTipN and tvTipN ids looked up in
     * initViews.
     */
    public ImageView tipIcon1, tipIcon2, tipIcon3, tipIcon4, tipIcon5, tipIcon6, tipIcon7, tipIcon8, tipIcon9, tipIcon10;
    public TextView tipText1, tipText2, tipText3, tipText4, tipText5, tipText6, tipText7, tipText8, tipText9, tipText10;
    public TextView disclaimerText;
    public CreditScoreCard presenter;
    public AppCompatButton viewScoreButton;


    public CreditScoreTipsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Initializes the views and inflates the layout.
     */
    public final void initViews(@NonNull Context context) {
        // The view fills its parent, and setFillViewport stretches short content to the full
        // height of the viewport.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);

        // attachToRoot is true, so the inflated children are added to this scroll view and the
        // lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.sypi_credit_score_tips_view, this, true);

        tipIcon1 = findViewById(R.id.ivTip1);
        tipIcon2 = findViewById(R.id.ivTip2);
        tipIcon3 = findViewById(R.id.ivTip3);
        tipIcon4 = findViewById(R.id.ivTip4);
        tipIcon5 = findViewById(R.id.ivTip5);
        tipIcon6 = findViewById(R.id.ivTip6);
        tipIcon7 = findViewById(R.id.ivTip7);
        tipIcon8 = findViewById(R.id.ivTip8);
        tipIcon9 = findViewById(R.id.ivTip9);
        tipIcon10 = findViewById(R.id.ivTip10);

        tipText1 = findViewById(R.id.tvTip1);
        tipText2 = findViewById(R.id.tvTip2);
        tipText3 = findViewById(R.id.tvTip3);
        tipText4 = findViewById(R.id.tvTip4);
        tipText5 = findViewById(R.id.tvTip5);
        tipText6 = findViewById(R.id.tvTip6);
        tipText7 = findViewById(R.id.tvTip7);
        tipText8 = findViewById(R.id.tvTip8);
        tipText9 = findViewById(R.id.tvTip9);
        tipText10 = findViewById(R.id.tvTip10);

        viewScoreButton = findViewById(R.id.btnViewCreditScore);
        disclaimerText = findViewById(R.id.tvLegalText);
        // The listener is attached only after viewScoreButton has been found, because the lambda
        // calls methods on it.
        setupClickListener();
    }

    public void setPresenter(CreditScoreCard presenter) {
        this.presenter = presenter;
    }

    public void bindContent(ConfigManager2 content) {
        // If content or its styles are null, the method returns without changing any view, and the
        // layout's own text and colors stay in place.
        if (content == null || content.getStyles() == null)
            return;

        content.getContent("creditScore", "tips", "tip1").intoBody(tipText1);
        content.getContent("creditScore", "tips", "tip2").intoBody(tipText2);
        content.getContent("creditScore", "tips", "tip3").intoBody(tipText3);
        content.getContent("creditScore", "tips", "tip4").intoBody(tipText4);
        content.getContent("creditScore", "tips", "tip5").intoBody(tipText5);
        content.getContent("creditScore", "tips", "tip6").intoBody(tipText6);
        content.getContent("creditScore", "tips", "tip7").intoBody(tipText7);
        content.getContent("creditScore", "tips", "tip8").intoBody(tipText8);
        content.getContent("creditScore", "tips", "tip9").intoBody(tipText9);
        content.getContent("creditScore", "tips", "tip10").intoBody(tipText10);
        // All ten icons receive the same primary color filter, whatever each icon's own color is.
        tipIcon1.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon2.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon3.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon4.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon5.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon6.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon7.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon8.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon9.setColorFilter(content.getStyles().getPrimaryColor());
        tipIcon10.setColorFilter(content.getStyles().getPrimaryColor());

        content.getContent("creditScore", "tips", "backToCreditScore").intoPrimary(viewScoreButton);
        // The disclaimer takes the primary text style and sits on the theme's quaternary
        // background color.
        content.getContent("creditScore", "tips", "disclaimerText").intoPrimary(disclaimerText);
        disclaimerText.setBackgroundColor(content.getStyles().getQuaternaryColor());
    }

    public final void onViewScoreClicked(View v) {
        // presenter must have been set through setPresenter; otherwise this tap throws a
        // NullPointerException.
        presenter.openCreditScore();
    }

    public void setupClickListener() {
        viewScoreButton.setOnClickListener(v -> onViewScoreClicked(v));
    }
}
