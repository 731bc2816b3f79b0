/*
 * Displays the credit score enrollment page: four benefit rows with icons, a legal disclaimer and
 * an enroll button, all inside a scroll view. bind fills and colors everything from the
 * creditScore/enroll content and the config styles. A tap on the button is forwarded to the
 * CreditScorePresenter given through setListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.dynatrace.android.callback.Callback;

public class CreditScoreEnrollView extends NestedScrollView {

    public TextView titleView;
    public TextView vantageScoreView;
    public TextView influenceView;
    public TextView helpImproveView;
    public TextView trackScoreView;
    public TextView legalTextView;

    public ImageView vantageScoreIcon;
    public ImageView influenceIcon;
    public ImageView helpImproveIcon;
    public ImageView trackScoreIcon;

    public AppCompatButton enrollButton;
    public CreditScorePresenter listener;


    public CreditScoreEnrollView(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        // Match-parent size plus fillViewport stretch the content to the full viewport height,
        // even when the content is shorter than the screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this scroll view, so inflate returns this view and the lookups below search
        // the inflated layout.
        View view = inflater.inflate(R.layout.sypi_credit_score_enroll_view, this, true);
        titleView = view.findViewById(R.id.tvTitle);
        vantageScoreView = view.findViewById(R.id.tvVantageScore);
        vantageScoreIcon = view.findViewById(R.id.ivVantageScore);
        influenceView = view.findViewById(R.id.tvInfluenceCreditScore);
        influenceIcon = view.findViewById(R.id.ivInfluenceCreditScore);
        helpImproveView = view.findViewById(R.id.tvHelpImproveCreditScore);
        helpImproveIcon = view.findViewById(R.id.ivHelpImproveCreditScore);
        trackScoreView = view.findViewById(R.id.tvTrackCreditScore);
        trackScoreIcon = view.findViewById(R.id.ivTrackCreditScore);
        enrollButton = view.findViewById(R.id.btnEnroll);
        legalTextView = view.findViewById(R.id.tvLegalText);
        setupClickListener();
    }

    public void setListener(CreditScorePresenter listener) {
        this.listener = listener;
    }

    public void bind(ConfigManager2 cm) {
        // With no config or no styles, nothing is bound, and the layout keeps its default text and
        // colors.
        if (cm == null || cm.getStyles() == null) {
            return;
        }
        titleView.setText(cm.getContent("creditScore", "enroll", "subheading").getValue());
        cm.getContent("creditScore", "enroll", "monthlyScoreText").applyLinkStyle(vantageScoreView);
        cm.getContent("creditScore", "enroll", "influencesText").applyLinkStyle(influenceView);
        cm.getContent("creditScore", "enroll", "helpImproveText").applyLinkStyle(helpImproveView);
        cm.getContent("creditScore", "enroll", "trackScoreText").applyLinkStyle(trackScoreView);
        // The disclaimer uses the outline style, like the enroll button, and gets the quaternary
        // background color set below.
        cm.getContent("creditScore", "enroll", "disclaimerText").applyOutlineStyle(legalTextView);
        cm.getStyles().applyTextColorKey(titleView, "onBackground");
        // All four icons take the same primary color tint.
        vantageScoreIcon.setColorFilter(cm.getStyles().getPrimaryColor());
        influenceIcon.setColorFilter(cm.getStyles().getPrimaryColor());
        helpImproveIcon.setColorFilter(cm.getStyles().getPrimaryColor());
        trackScoreIcon.setColorFilter(cm.getStyles().getPrimaryColor());
        legalTextView.setBackgroundColor(cm.getStyles().getQuaternaryColor());
        cm.getContent("creditScore", "enroll", "enrollButton").applyOutlineStyle(enrollButton);
    }

    public final void onEnrollClick(View view) {
        // setListener must have run before the first tap, since listener starts null.
        listener.onEnrollTapped();
    }

    public void setupClickListener() {
        enrollButton.setOnClickListener(view -> {
            // The Dynatrace callback brackets the click. The finally makes sure onClick_exit runs
            // even when the handler throws.
            Callback.onClick_enter(view);
            try {
                onEnrollClick(view);
            } finally {
                Callback.onClick_exit();
            }
        });
    }
}
