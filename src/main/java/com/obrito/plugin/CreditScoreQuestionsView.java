/*
 * Builds the credit score questions screen as a vertically scrolling view. The constructor
 * inflates the layout into this view, caches its text views and button, and registers the button
 * click. bindContent then fills every text from a ConfigManager2. It appends configured link and
 * phone strings to steps 1 and 3 and makes those substrings tappable with spans. Span taps go to
 * the presenter set by setPresenter and are ignored while it is null; a button tap calls the
 * presenter's navigateBack.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.dynatrace.android.callback.Callback;

/**
 * View for the credit score questions screen
 */
public class CreditScoreQuestionsView extends NestedScrollView {

    /**
     * Receives every tap callback; it stays null until setPresenter is called.
     */
    public CreditScoreQuestionsPresenter presenter;
    public TextView titleView;
    public TextView descriptionView;
    public TextView stepsView;
    public TextView step1View;
    public TextView step2View;
    public TextView step3View;
    public AppCompatButton viewCreditScoreButton;

    // Dynamic content
    public String step1Text;
    /**
     * The full step 1 text is kept so that the link span offsets are computed against exactly the
     * string the view shows.
     */
    public String step1Message;
    public String step3Text;
    public String step3Message;
    /**
     * These three start empty and are replaced on each bindContent call that gets past the null
     * check.
     */
    public String link1Url = "";
    public String link2Url = "";
    public String phoneNumber = "";

    public CreditScoreQuestionsView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Must complete before bindContent or setupClickListener, because both use the view fields
     * looked up here.
     */
    public final void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the inflated child to at least the viewport height when its content is shorter
        // than the screen.
        setFillViewport(true);

        // Passing this with attachToRoot true adds the inflated layout as the single child of this
        // scroll view.
        LayoutInflater.from(context).inflate(R.layout.sypi_credit_score_questions_view, this, true);

        titleView = findViewById(R.id.tvTitle);
        descriptionView = findViewById(R.id.tvDescription);
        stepsView = findViewById(R.id.tvSteps);
        step1View = findViewById(R.id.tvStep1);
        step2View = findViewById(R.id.tvStep2);
        step3View = findViewById(R.id.tvStep3);
        viewCreditScoreButton = findViewById(R.id.btnViewCreditScore);

        // Runs after the button lookup above, since it registers on viewCreditScoreButton.
        setupClickListener();
    }

    public void setPresenter(CreditScoreQuestionsPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindContent(ConfigManager2 strings) {
        // Without config or styles it returns before touching any view, so texts and spans from an
        // earlier bind stay as they were.
        if (strings == null || strings.getStyles() == null) return;

        int linkColor = strings.getStyles().getLinkColor();

        // Title
        titleView.setText(strings.getContent("creditScore", "questions", "subheading").getValue());
        titleView.setTextColor(strings.getStyles().getTextColor());

        // Description
        descriptionView.setText(strings.getContent("creditScore", "questions", "description").getValue());
        descriptionView.setTextColor(strings.getStyles().getTextColor());

        // Steps
        stepsView.setText(strings.getContent("creditScore", "questions", "steps").getValue());
        stepsView.setTextColor(strings.getStyles().getTextColor());

        // Step 1 - with clickable link
        step1Text = strings.getContent("creditScore", "questions", "step1").getValue();
        link1Url = strings.getBusinessRules().getString("constants", "link", "creditScore1");
        // For example, step text "Get it at " and link "abc" give "Get it at abc.", so the span
        // found below covers offsets 10 to 13.
        step1Message = String.format("%s%s.", step1Text, link1Url);
        step1View.setText(step1Message);
        step1View.setTextColor(strings.getStyles().getTextColor());
        // indexOf returns the first occurrence, so the span lands on the first place the link text
        // appears in the message.
        int start1 = step1Message.indexOf(link1Url);
        int end1 = start1 + link1Url.length();
        ConfigManager2.applySpan(step1View, start1, end1, linkColor, link1Span);

        // Step 2
        step2View.setText(strings.getContent("creditScore", "questions", "step2").getValue());
        step2View.setTextColor(strings.getStyles().getTextColor());

        // Step 3 - with two clickable links
        step3Text = strings.getContent("creditScore", "questions", "step3").getValue();
        link2Url = strings.getBusinessRules().getString("constants", "link", "creditScore2");
        phoneNumber = strings.getBusinessRules().getString("constants", "phoneNumber", "creditScoreQuestion");
        // For example, "Call", "abc" and "123" give "Call abc or 123."; unlike step 1, a space
        // separates the step text from the link.
        step3Message = String.format("%s %s or %s.", step3Text, link2Url, phoneNumber);
        step3View.setText(step3Message);
        step3View.setTextColor(strings.getStyles().getTextColor());
        // The phone and link spans are located independently, each by its own first occurrence in
        // the message.
        int start2 = step3Message.indexOf(phoneNumber);
        int end2 = start2 + phoneNumber.length();
        ConfigManager2.applySpan(step3View, start2, end2, linkColor, phoneSpan);
        int start3 = step3Message.indexOf(link2Url);
        int end3 = start3 + link2Url.length();
        ConfigManager2.applySpan(step3View, start3, end3, linkColor, link2Span);

        // Button
        strings.getContent("creditScore", "learnMore", "cancelButton").applyOutlineStyle(viewCreditScoreButton);
    }

    /**
     * Tapping the step 1 link calls onAnnualReportTapped; the draw state only adds an underline.
     */
    public final ClickableSpan link1Span = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (presenter != null) presenter.onAnnualReportTapped();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }
    };

    /**
     * Tapping the second link in step 3 calls onTransUnionTapped.
     */
    public final ClickableSpan link2Span = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (presenter != null) presenter.onTransUnionTapped();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }
    };

    /**
     * Tapping the phone number in step 3 calls onCallTapped.
     */
    public final ClickableSpan phoneSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (presenter != null) presenter.onCallTapped();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }
    };

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Unlike the spans, this does not check for a null presenter, so setPresenter must run before
     * the button can be tapped.
     */
    public final void onViewCreditScoreClick(View button) {
        presenter.navigateBack();
    }

    public void setupClickListener() {
        viewCreditScoreButton.setOnClickListener(view -> {
            // The finally block makes onClick_exit run even when the handler throws, so every
            // enter is paired with an exit.
            Callback.onClick_enter(view);
            try {
                onViewCreditScoreClick(view);
            } finally {
                Callback.onClick_exit();
            }
        });
    }
}
