/*
 * Renders the score gauge from an inflated layout of two arc progress bars and labels. bind
 * animates one arc toward the score, shows the number and a rating word picked by score band, and
 * fills the score label with the report date. All texts and colors come from a ConfigManager2
 * theme, and ScoreData adapts a CreditScoreInfo to the two values the gauge reads.
 */
package com.obrito.plugin.creditscore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obrito.plugin.ConfigManager2;
import com.obrito.plugin.ProgressBarAnimation;
import com.obrito.plugin.R;

public class CreditScoreProgressView extends androidx.constraintlayout.widget.ConstraintLayout {

    public ProgressBar gradientProgress;
    public ProgressBar arcProgress;
    public TextView startText;
    public TextView endText;
    public TextView scoreLabel;
    public TextView ratingText;
    public TextView scoreText;
    public ImageView icon;

    public CreditScoreProgressView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Every constructor path reaches this, so the child views exist before any bind method runs.
     */
    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sypi_credit_score_progress_view, this, true);
        gradientProgress = findViewById(R.id.arcGradientProgressBar);
        arcProgress = findViewById(R.id.arcProgressBar);
        icon = findViewById(R.id.ivIcon);
        scoreText = findViewById(R.id.tvCreditScoreNumber);
        ratingText = findViewById(R.id.tvCreditScoreRating);
        startText = findViewById(R.id.tvCreditScoreStart);
        endText = findViewById(R.id.tvCreditScoreEnd);
        scoreLabel = findViewById(R.id.tvScoreLabel);
    }

    public CreditScoreProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditScoreProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void bindRangeLabels(ConfigManager2 theme) {
        startText.setText(theme.getContent("creditScore", "landingPage", "lowScore").getText());
        endText.setText(theme.getContent("creditScore", "landingPage", "highScore").getText());
        startText.setTextColor(theme.getStyles().getOnBackgroundColor());
        endText.setTextColor(theme.getStyles().getOnBackgroundColor());
    }

    public void bind(ScoreData score, ConfigManager2 theme) {
        bindScore(score, theme);
        bindScoreLabel(score, theme);
    }

    /**
     * The placeholder is filled only when the text and key are both non-empty and the text
     * contains the key. For example, "Updated {date}" with key "{date}" becomes "Updated " plus
     * the generated date; otherwise the text is shown unchanged.
     */
    public final void bindScoreLabel(ScoreData score, ConfigManager2 theme) {
        String value = theme.getContent("creditScore", "landingPage", "vantageScore").getText();
        String key = theme.getContent("creditScore", "landingPage", "vantageScore").getPlaceholder();
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key) && value.contains(key)) {
            value = value.replace(key, score.getGeneratedDate());
        }
        scoreLabel.setText(value);
        theme.getStyles().applyTextColorKey(scoreLabel, "onBackground");
        scoreLabel.setAlpha(0.6f);
    }

    public void bindScore(ScoreData score, ConfigManager2 theme) {
        // An offset of 300 maps scores 300..850 to 0..550 on an 1100 maximum. A score of 700
        // animates from 0 to 400 over one second, and 850 reaches 550, the value arcProgress is
        // fixed at.
        ProgressBarAnimation anim = new ProgressBarAnimation(gradientProgress, 0, score.getScore() - 300);
        anim.setDuration(1000);
        gradientProgress.startAnimation(anim);
        gradientProgress.setMax(1100);
        arcProgress.setMax(1100);
        theme.getStyles().applyQuaternaryProgress(arcProgress);
        arcProgress.setProgress(550);
        scoreText.setText(String.valueOf(score.getScore()));
        scoreText.setTextColor(theme.getStyles().getOnBackgroundColor());
        // Bands are inclusive and contiguous from 300 to 850, so 719 reads average and 720 very
        // good. A score outside 300..850 sets no rating, and the view keeps whatever text it
        // already held.
        if (score.getScore() >= 781 && score.getScore() <= 850) {
            ratingText.setText(theme.getContent("creditScore", "landingPage", "excellent").getText());
        } else if ((score.getScore() >= 720) && (score.getScore() <= 780)) {
            ratingText.setText(theme.getContent("creditScore", "landingPage", "veryGood").getText());
        } else if ((score.getScore() >= 658) && (score.getScore() <= 719)) {
            ratingText.setText(theme.getContent("creditScore", "landingPage", "average").getText());
        } else if ((score.getScore() >= 601) && (score.getScore() <= 657)) {
            ratingText.setText(theme.getContent("creditScore", "landingPage", "fair").getText());
        } else if ((score.getScore() >= 300) && (score.getScore() <= 600)) {
            ratingText.setText(theme.getContent("creditScore", "landingPage", "poor").getText());
        }
        ratingText.setTextColor(theme.getStyles().getOnBackgroundColor());
    }

    /**
     * Reads through to the wrapped CreditScoreInfo on each call, so changes to it show on the next
     * bind.
     */
    public static class ScoreData {

        public final CreditScoreInfo score;

        public ScoreData(CreditScoreInfo score) {
            this.score = score;
        }

        public int getScore() {
            return score.getCreditScore();
        }

        public String getGeneratedDate() {
            return score.getGeneratedDate();
        }
    }
}
