/*
 * Scrolling screen of five credit score influence cards, plus a button that leads back to the
 * credit score; each card has an icon, a title, a description and a progress bar. The constructor
 * inflates the layout and looks up every widget. bindContent then styles and fills the widgets
 * from ConfigManager2, and a tap on the button is forwarded to the CreditScoreInfluencesPresenter
 * given to setListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

public class CreditScoreInfluencesView extends NestedScrollView {

    /**
     * onViewClicked calls this without a null check, so setListener must run before the button can
     * be tapped.
     */
    public CreditScoreInfluencesPresenter listener;

    public AppCompatButton viewCreditScoreButton;

    /**
     * Widgets of the first card. Cards 2 to 5 below repeat the same five fields; each group is
     * looked up in bindViews and filled in bindContent with its own content keys.
     */
    public TextView cardTitle1;
    public TextView cardDescription1;
    public ProgressBar progressBar1;
    public ImageView icon1;
    public CardView influenceCard1;

    public TextView cardTitle2;
    public TextView cardDescription2;
    public ProgressBar progressBar2;
    public ImageView icon2;
    public CardView influenceCard2;

    public TextView cardTitle3;
    public TextView cardDescription3;
    public ProgressBar progressBar3;
    public ImageView icon3;
    public CardView influenceCard3;

    public TextView cardTitle4;
    public TextView cardDescription4;
    public ProgressBar progressBar4;
    public ImageView icon4;
    public CardView influenceCard4;

    public TextView cardTitle5;
    public TextView cardDescription5;
    public ProgressBar progressBar5;
    public ImageView icon5;
    public CardView influenceCard5;

    public CreditScoreInfluencesView(Context context) {
        super(context);
        bindViews(context);
    }

    public final void bindViews(Context context) {
        // The view fills its parent, and fillViewport stretches the inflated content to the
        // viewport height when that content is shorter than the viewport.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setFillViewport(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated layout its child, which the findViewById calls
        // below rely on.
        inflater.inflate(R.layout.sypi_credit_score_influences_view, this, true);

        influenceCard1 = findViewById(R.id.creditScoreCard1);
        icon1 = findViewById(R.id.ivIcon1);
        cardTitle1 = findViewById(R.id.tvCardTitle1);
        cardDescription1 = findViewById(R.id.tvCard1Description1);
        progressBar1 = findViewById(R.id.progressBarInfluential1);

        influenceCard2 = findViewById(R.id.creditScoreCard2);
        icon2 = findViewById(R.id.ivIcon2);
        cardTitle2 = findViewById(R.id.tvCardTitle2);
        cardDescription2 = findViewById(R.id.tvCard2Description2);
        progressBar2 = findViewById(R.id.progressBarInfluential2);

        influenceCard3 = findViewById(R.id.creditScoreCard3);
        icon3 = findViewById(R.id.ivIcon3);
        cardTitle3 = findViewById(R.id.tvCardTitle3);
        cardDescription3 = findViewById(R.id.tvCard3Description3);
        progressBar3 = findViewById(R.id.progressBarInfluential3);

        influenceCard4 = findViewById(R.id.creditScoreCard4);
        icon4 = findViewById(R.id.ivIcon4);
        cardTitle4 = findViewById(R.id.tvCardTitle4);
        cardDescription4 = findViewById(R.id.tvCard4Description4);
        progressBar4 = findViewById(R.id.progressBarInfluential4);

        influenceCard5 = findViewById(R.id.creditScoreCard5);
        icon5 = findViewById(R.id.ivIcon5);
        cardTitle5 = findViewById(R.id.tvCardTitle5);
        cardDescription5 = findViewById(R.id.tvCard5Description5);
        progressBar5 = findViewById(R.id.progressBarInfluential5);

        viewCreditScoreButton = findViewById(R.id.btnViewCreditScore);
        // Runs after the button lookup, because the listener is attached to the
        // viewCreditScoreButton field set just above.
        setupClickListener();
    }

    public void setListener(CreditScoreInfluencesPresenter listener) {
        this.listener = listener;
    }

    public void bindContent(ConfigManager2 content) {
        // With no content or no styles, the view keeps its layout defaults: no styling, no texts,
        // no button text and no icon tint are applied.
        if(content == null || content.getStyles() == null){
            return;
        }

        // Each card gets the same style calls on the card and its progress bar, with title and
        // description text taken from keys under "creditScore" and "influences". Card 1 uses the
        // total credit usage balance keys, and cards 2 to 5 use credit mix and experience, payment
        // history, age of credit history and new accounts.
        content.getStyles().applyStyle(influenceCard1);
        content.getContent("creditScore", "influences", "totalCreditUsageBalanceTitle").applyText(cardTitle1);
        content.getContent("creditScore", "influences", "totalCreditUsageBalanceDescription").applyText(cardDescription1);
        content.getStyles().applyStyle(progressBar1);

        content.getStyles().applyStyle(influenceCard2);
        content.getContent("creditScore", "influences", "creditMixAndExperienceTitle").applyText(cardTitle2);
        content.getContent("creditScore", "influences", "creditMixAndExperienceDescription").applyText(cardDescription2);
        content.getStyles().applyStyle(progressBar2);

        content.getStyles().applyStyle(influenceCard3);
        content.getContent("creditScore", "influences", "paymentHistoryTitle").applyText(cardTitle3);
        content.getContent("creditScore", "influences", "paymentHistoryDescription").applyText(cardDescription3);
        content.getStyles().applyStyle(progressBar3);

        content.getStyles().applyStyle(influenceCard4);
        content.getContent("creditScore", "influences", "ageOfCreditHistoryTitle").applyText(cardTitle4);
        content.getContent("creditScore", "influences", "ageOfCreditHistoryDescription").applyText(cardDescription4);
        content.getStyles().applyStyle(progressBar4);

        content.getStyles().applyStyle(influenceCard5);
        content.getContent("creditScore", "influences", "newAccountsTitle").applyText(cardTitle5);
        content.getContent("creditScore", "influences", "newAccountsDescription").applyText(cardDescription5);
        content.getStyles().applyStyle(progressBar5);


        content.getContent("creditScore", "influences", "backToCreditScore").applyButton(viewCreditScoreButton);

        // All five icons get a color filter of the same accent color from the styles.
        icon1.setColorFilter(content.getStyles().getAccentColor());
        icon2.setColorFilter(content.getStyles().getAccentColor());
        icon3.setColorFilter(content.getStyles().getAccentColor());
        icon4.setColorFilter(content.getStyles().getAccentColor());
        icon5.setColorFilter(content.getStyles().getAccentColor());

    }

    public void setupClickListener() {
        viewCreditScoreButton.setOnClickListener(this::onViewClicked);
    }

    /**
     * The clicked view is ignored: any click routed here shows the credit score details.
     */
    public final void onViewClicked(View v) {
        listener.showCreditScoreDetails();
    }

}
