/*
 * Builds the credit score landing screen as a scrolling view: it inflates a fixed layout, looks up
 * its children once and wires their clicks to a CreditScoreController. bind fills everything from
 * a ConfigManager2 theme. It passes score data to the CreditScoreProgressView, fills the reasons
 * carousel through a ReasonsAdapter and dots indicator, and turns phrases in the disclaimer and
 * legal texts into clickable links. The only state it keeps besides its views is the disclaimer
 * body and phone number it last built.
 */
package com.obrito.plugin.creditscore;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.obrito.plugin.FormStyle;
import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.R;
import com.obrito.plugin.widget.DotsIndicator;

import java.util.List;

public class CreditScoreLandingView extends NestedScrollView {

    public CreditScoreProgressView progressView;
    public TextView disclaimerText;
    public TextView legalText;
    public TextView reasonsText;
    public TextView cardQuestionText;
    public TextView influencesText;
    public TextView tipsText;
    public TextView learnMoreText;
    public TextView unEnrollText;
    public TextView userName;
    public ImageView infoIcon;
    public RecyclerView whatAffectsList;
    public ConstraintLayout reasonsLayout;
    /**
     * The span callbacks skip a null listener, but the plain click handlers call it directly, so
     * it must be set before the user can tap.
     */
    public CreditScoreController listener;
    public DotsIndicator dotsIndicator;
    public View divider;
    public ImageView icon1;
    public ImageView icon2;
    public ImageView caret1;
    public ImageView caret2;
    public LinearLayout influencesCard;
    public LinearLayout tipsCard;
    public CardView scoreCard;
    public LinearLayout creditScoreLayout;

    public String disclaimerBody;
    /**
     * Empty until bindDisclaimer reads it from the theme's business rules.
     */
    public String phoneNumber = "";

    /**
     * Each span here only turns on underlining and sets no paint color itself; a tap goes to the
     * listener if one is set.
     */
    public final ClickableSpan annualReportSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (listener != null) {
                listener.onCreditReport();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(true);
        }
    };
    public final ClickableSpan disputeSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (listener != null) {
                listener.onDispute();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(true);
        }
    };

    public CreditScoreLandingView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Called from the constructor. Every view looked up here is used by setClickListeners or bind,
     * so the inflated layout must contain each of these ids.
     */
    public final void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the content to fill the viewport when it is shorter.
        setFillViewport(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sypi_credit_score_landing_page_view, this, true);
        userName = findViewById(R.id.tvCreditScoreUsersName);
        progressView = findViewById(R.id.creditScoreProgressView);
        scoreCard = findViewById(R.id.creditScoreCard);
        reasonsLayout = findViewById(R.id.constraintLayoutReasons);
        reasonsText = findViewById(R.id.tvReasons);
        infoIcon = findViewById(R.id.ivInfo);
        dotsIndicator = findViewById(R.id.dotsIndicator);
        whatAffectsList = findViewById(R.id.rvWhatAffectsYourCreditScore);
        cardQuestionText = findViewById(R.id.tvCardQuestion);
        divider = findViewById(R.id.divider);
        icon1 = findViewById(R.id.ivIcon1);
        influencesText = findViewById(R.id.tvInfluences);
        caret1 = findViewById(R.id.ivCreditScoreCaret1);
        icon2 = findViewById(R.id.ivIcon2);
        tipsText = findViewById(R.id.tvTips);
        caret2 = findViewById(R.id.ivCreditScoreCaret2);
        disclaimerText = findViewById(R.id.tvDisclaimer);
        influencesCard = findViewById(R.id.llInfluencesCard);
        tipsCard = findViewById(R.id.llTipsCard);
        creditScoreLayout = findViewById(R.id.llCreditScore);
        learnMoreText = findViewById(R.id.tvLearnMore);
        unEnrollText = findViewById(R.id.tvUnEnroll);
        legalText = findViewById(R.id.tvLegalText2);
        // Must follow the lookups, since it attaches handlers to the views just found.
        setClickListeners();
        if(whatAffectsList != null) {
            // Snapping settles a card fully in view after a swipe, so the scroll listener in
            // setupReasons can find a completely visible item for the dots.
            SnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(whatAffectsList);
        }
    }

    public final ClickableSpan phoneSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (listener != null) {
                listener.onCallTransUnion();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(true);
        }
    };

    public void bindLegalText(ConfigManager2 theme) {
        int linkColor = theme.getStyles().getLinkColor();
        String legalBody = theme.getContent("creditScore", "landingPage", "disclaimerFooterText").getText();
        legalText.setText(legalBody);
        legalText.setTextColor(theme.getStyles().getOnQuaternaryColor());
        legalText.setBackgroundColor(theme.getStyles().getQuaternaryColor());
        // indexOf finds only the first occurrence of each phrase. If the phrase starts at 40, the
        // first link covers 47..60 and the dispute link covers that word's 7 letters.
        int annualReport = legalBody.indexOf("annual credit report");
        int dispute = legalBody.indexOf("dispute");
        // Only "credit report" inside "annual credit report" becomes a link.
        ConfigManager2.applySpan(legalText, annualReport + 7, annualReport + 20, linkColor, annualReportSpan);
        ConfigManager2.applySpan(legalText, dispute, dispute + 7, linkColor, disputeSpan);
    }

    public final void onInfluencesClick(View view) {
        listener.onSeeInfluences();
    }

    public final void onTipsClick(View view) {
        listener.onImproveTips();
    }

    public final void onLearnMoreClick(View view) {
        listener.onLearnMore();
    }

    public final void onUnEnrollClick(View view) {
        listener.onUnenroll();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setUserName(String name) {
        userName.setText(name);
    }

    public final void onCardQuestionClick(View view) {
        listener.onScoreProblem();
    }

    public void setListener(CreditScoreController listener) {
        this.listener = listener;
    }

    /**
     * Call with a non-null reasons list; a missing theme or styles returns before any view
     * changes. Each call installs a new adapter and adds another scroll listener to the carousel.
     */
    public void bind(ConfigManager2 theme, CreditScoreProgressView.ScoreData score, List<CreditScoreInfo.ScoreReason> reasons) {
        if (theme == null || theme.getStyles() == null) {
            return;
        }
        progressView.bindRangeLabels(theme);
        progressView.bind(score, theme);

        reasonsText.setText(theme.getContent("creditScore", "landingPage", "whatsAffectingYourCreditScore").getText());
        TextView temp = cardQuestionText;
        // The question, learn-more and unenroll texts are bound as buttons, while influences and
        // tips are bound as labels.
        theme.getContent("creditScore", "landingPage", "reportProblem").bindButton(temp);
        temp = influencesText;
        theme.getContent("creditScore", "landingPage", "influences").bindLabel(temp);
        temp = tipsText;
        theme.getContent("creditScore", "landingPage", "tips").bindLabel(temp);
        temp = learnMoreText;
        theme.getContent("creditScore", "landingPage", "learnMoreButton").bindButton(temp);
        temp = unEnrollText;
        theme.getContent("creditScore", "landingPage", "unenrollButton").bindButton(temp);

        theme.getStyles().applySurfaceBackground(scoreCard);

        reasonsText.setTextColor(theme.getStyles().getOnBackgroundColor());
        infoIcon.setColorFilter(theme.getStyles().getPrimaryColor());
        dotsIndicator.setColor(theme.getStyles().getPrimaryColor());
        icon1.setColorFilter(theme.getStyles().getPrimaryColor());
        icon2.setColorFilter(theme.getStyles().getPrimaryColor());
        caret1.setColorFilter(theme.getStyles().getPrimaryColor());
        caret2.setColorFilter(theme.getStyles().getPrimaryColor());
        creditScoreLayout.setBackgroundColor(theme.getStyles().getQuaternaryColor());
        userName.setTextColor(theme.getStyles().getOnBackgroundColor());
        divider.setBackgroundColor(theme.getStyles().getQuaternaryColor());

        bindDisclaimer(theme);

        setupReasons(reasons, theme);

        bindLegalText(theme);

        hideIfEmpty(reasons);
    }

    public final void bindDisclaimer(ConfigManager2 theme) {
        int linkColor = theme.getStyles().getLinkColor();
        disclaimerBody = theme.getContent("creditScore", "landingPage", "disclaimerText").getText();
        phoneNumber = theme.getBusinessRules().getString("constants", "phoneNumber", "creditScore");
        // The number follows the body and is closed with a period: body "Call us at " and number
        // "555-0100" give "Call us at 555-0100." with the link over 11..19.
        String disclaimer = String.format("%s%s.", disclaimerBody, phoneNumber);
        disclaimerText.setText(disclaimer);
        disclaimerText.setTextColor(ColorUtils.setAlphaComponent(theme.getStyles().getOnBackgroundColor(), FormStyle.mediumAlpha));
        // indexOf takes the first match, so if the number also appears in the body, the link lands
        // there instead.
        int phone = disclaimer.indexOf(phoneNumber);
        int length = phoneNumber.length();
        ConfigManager2.applySpan(disclaimerText, phone, phone + length, linkColor, phoneSpan);
    }

    public final void onInfoClick(View view) {
        listener.onLearnMoreAboutScore();
    }

    public void setClickListeners() {
        infoIcon.setOnClickListener(this::onInfoClick);
        cardQuestionText.setOnClickListener(this::onCardQuestionClick);
        influencesCard.setOnClickListener(this::onInfluencesClick);
        tipsCard.setOnClickListener(this::onTipsClick);
        learnMoreText.setOnClickListener(this::onLearnMoreClick);
        unEnrollText.setOnClickListener(this::onUnEnrollClick);
    }

    /**
     * Only hides the heading and carousel container; nothing makes them visible again, so a later
     * bind with reasons leaves them hidden.
     */
    public void hideIfEmpty(List<CreditScoreInfo.ScoreReason> reasons) {
        if (reasons.size() == 0) {
            reasonsText.setVisibility(GONE);
            reasonsLayout.setVisibility(GONE);
        }
    }

    public final void setupReasons(List<CreditScoreInfo.ScoreReason> reasons, ConfigManager2 theme) {
        ReasonsAdapter adapter = new ReasonsAdapter(reasons, theme);
        adapter.setItems(reasons);
        // One dot per reason card.
        dotsIndicator.setDotCount(reasons.size());
        // Horizontal and not reversed, so adapter position 0 is the leftmost card and matches dot
        // 0.
        LinearLayoutManager lm = new LinearLayoutManager(whatAffectsList.getContext(), RecyclerView.HORIZONTAL, false);
        whatAffectsList.setLayoutManager(lm);
        whatAffectsList.setAdapter(adapter);
        whatAffectsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns -1 while no card is fully visible, as in mid-swipe between two cards;
                // the dots then keep their last position.
                int completelyVisible = lm.findFirstCompletelyVisibleItemPosition();
                if (completelyVisible >= 0) {
                    dotsIndicator.setPosition(completelyVisible);
                }
            }
        });
    }
}
