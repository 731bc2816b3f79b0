/*
 * Builds a scrollable screen that explains credit score ranges, fills its text from configuration
 * content and reports button taps to a presenter. The constructor inflates the layout and wires
 * the button. bindData must then be called with a ConfigManager2 to set the title, the five score
 * labels, the five descriptions with their range names in bold, the button and the text colors.
 * setListener must be called before the button is tapped, because the tap handler calls the
 * presenter directly.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.dynatrace.android.callback.Callback;

public class CreditScoreLearnMoreView extends NestedScrollView {

    public TextView titleView;
    public TextView excellentScore;
    public TextView excellentDescription;
    public TextView veryGoodScore;
    public TextView veryGoodDescription;
    public TextView averageScore;
    public TextView averageDescription;
    public TextView fairScore;
    public TextView fairDescription;
    public TextView poorScore;
    public TextView poorDescription;
    public AppCompatButton viewScoreButton;
    /**
     * Receives trackLearnMore on each button tap and is set through setListener.
     */
    public CreditScoreLearnMorePresenter listener;

    /**
     * Each description text and its label are kept after bindData. Each label is the exact
     * substring that setBoldPrefix searches for in its text.
     */
    public String excellentDescriptionText;
    public String excellentLabel;

    public String veryGoodDescriptionText;
    public String veryGoodLabel;

    public String averageDescriptionText;
    public String averageLabel;

    public String fairDescriptionText;
    public String fairLabel;

    public String poorDescriptionText;
    public String poorLabel;

    /**
     * Construction already inflates and looks up every child, so bindData can be called right
     * after.
     */
    public CreditScoreLearnMoreView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Match-parent on both sides, together with fill-viewport below, lets the inflated content
        // stretch to the full height when it is shorter than the screen.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);

        // Inflating with this view as root and attach set to true puts the layout's views directly
        // inside this scroll view, which is why findViewById on this view finds them below.
        LayoutInflater.from(context).inflate(
                R.layout.sypi_credit_score_learn_more_view, this, true);

        titleView = findViewById(R.id.tvTitle);
        excellentScore = findViewById(R.id.tvExcellentScore);
        excellentDescription = findViewById(R.id.tvExcellentDescription);
        veryGoodScore = findViewById(R.id.tvVeryGoodScore);
        veryGoodDescription = findViewById(R.id.tvVeryGoodDescription);
        averageScore = findViewById(R.id.tvAverageScore);
        averageDescription = findViewById(R.id.tvAverageDescription);
        fairScore = findViewById(R.id.tvFairScore);
        fairDescription = findViewById(R.id.tvFairDescription);
        poorScore = findViewById(R.id.tvPoorScore);
        poorDescription = findViewById(R.id.tvPoorDescription);
        viewScoreButton = findViewById(R.id.btnViewCreditScore);

        // Must run after the button lookup above, because it registers the handler on
        // viewScoreButton.
        setupClickListener();
    }

    public void setListener(CreditScoreLearnMorePresenter listener) {
        this.listener = listener;
    }

    /**
     * Each text comes from a "creditScore" / "learnMore" content key, and the title and the five
     * descriptions are colored at the end. With null content or null styles the method returns
     * before touching any view, so the inflated defaults stay in place.
     */
    public void bindData(ConfigManager2 content) {
        if (content == null || content.getStyles() == null) {
            return;
        }
        titleView.setText(content.getContent("creditScore", "learnMore", "subheading").getText());
        content.getContent("creditScore", "learnMore", "excellentScore").bindTo(excellentScore);
        excellentDescriptionText = content.getContent("creditScore", "learnMore", "excellentDescription").getText();

        excellentLabel= "Excellent:";
        excellentDescriptionText= excellentDescriptionText.replace("Excellent:", "Excellent:");
        // Example: for a text that begins "Excellent: ", the label is found at index 0 with length
        // 10, so characters 0 to 9 are bold.
        setBoldPrefix(excellentDescription, excellentLabel, excellentDescriptionText);

        content.getContent("creditScore", "learnMore", "veryGoodScore").bindTo(veryGoodScore);
        veryGoodDescriptionText = content.getContent("creditScore", "learnMore", "veryGoodDescription").getText();
        veryGoodLabel= "Very Good:";
        veryGoodDescriptionText= veryGoodDescriptionText.replace("Very Good:", "Very Good:");
        setBoldPrefix(veryGoodDescription, veryGoodLabel, veryGoodDescriptionText);

        content.getContent("creditScore", "learnMore", "averageScore").bindTo(averageScore);
        averageDescriptionText= content.getContent("creditScore", "learnMore", "averageDescription").getText();
        averageLabel= "Average:";
        averageDescriptionText= averageDescriptionText.replace("Average:", "Average:");
        setBoldPrefix(averageDescription, averageLabel, averageDescriptionText);

        content.getContent("creditScore", "learnMore", "fairScore").bindTo(fairScore);
        fairDescriptionText= content.getContent("creditScore", "learnMore", "fairDescription").getText();
        fairLabel= "Fair:";
        fairDescriptionText= fairDescriptionText.replace("Fair:", "Fair:");
        setBoldPrefix(fairDescription, fairLabel, fairDescriptionText);

        content.getContent("creditScore", "learnMore", "poorScore").bindTo(poorScore);
        poorDescriptionText= content.getContent("creditScore", "learnMore", "poorDescription").getText();
        poorLabel= "Poor:";
        poorDescriptionText= poorDescriptionText.replace("Poor:", "Poor:");
        setBoldPrefix(poorDescription, poorLabel, poorDescriptionText);

        // The button's text and look come from the "cancelButton" key, but its taps still go to
        // onViewScoreClicked.
        content.getContent("creditScore", "learnMore", "cancelButton").bindButton(viewScoreButton);

        // Every description gets the same style text color as the title.
        titleView.setTextColor(content.getStyles().getTextColor());
        excellentDescription.setTextColor(content.getStyles().getTextColor());
        veryGoodDescription.setTextColor(content.getStyles().getTextColor());
        averageDescription.setTextColor(content.getStyles().getTextColor());
        fairDescription.setTextColor(content.getStyles().getTextColor());
        poorDescription.setTextColor(content.getStyles().getTextColor());

    }

    // Bolds the text from the start through the end of the label.
    public final void setBoldPrefix(TextView textView, String prefix, String fullText) {
        // When the label or the text is empty, no span is added and the text is shown as is, which
        // may be null.
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(fullText)) {
            textView.setText(fullText);
            return;
        }
        SpannableStringBuilder sp = new SpannableStringBuilder(fullText);
        // Bold runs from index 0 to the label's end, so any text before the label is bold too. For
        // "Very Good:" found at index 0 the span ends at 10.
        int boldEnd = fullText.indexOf(prefix) + prefix.length();
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }

    public final void onViewScoreClicked(View v) {
        listener.trackLearnMore();
    }

    public void setupClickListener() {
        // The handler is wrapped between Callback.onClick_enter and onClick_exit, and the finally
        // block makes the exit call run even when the presenter throws.
        viewScoreButton.setOnClickListener(v -> {
            Callback.onClick_enter(v);
            try {
                onViewScoreClicked(v);
            } finally {
                Callback.onClick_exit();
            }
        });
    }
}
