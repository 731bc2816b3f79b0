/*
 * Hosts the apply-options screen: a full-screen scroll view that inflates its layout, caches child
 * views, styles them from a ConfigManager2 and reports user actions to an
 * ApplyStatementsPresenter. Picking electronic or paper statements swaps the matching disclaimer
 * and reports the paperless choice to the presenter. Call order matters: init runs from the
 * constructor, then bindContent should run before selections change, because it sets the two flags
 * that decide whether each disclaimer may ever be shown. Continue is ignored until an option is
 * checked; consent is always forwarded.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.ToggleChip;

public class ApplyOptionsView extends NestedScrollView {
    /**
     * Set only by applyDisclaimers: true when the matching disclaimer text is non-empty. While
     * false, the matching show method does nothing.
     */
    public boolean electronicDisclaimerShown = false;
    public boolean paperDisclaimerShown = false;

    public ProgressBar progressBar;
    public AppCompatButton consentButton;
    public AppCompatButton callToActionButton;
    public RadioGroup optionGroup;

    public ViewGroup statementContainer;
    public ViewGroup electronicDisclaimerContainer;
    public ViewGroup paperDisclaimerContainer;
    public TextView electronicDisclaimerLabel;
    public TextView paperDisclaimerLabel;

    public ViewGroup cardDesignContainer;

    public ToggleChip electronicOption;
    public ToggleChip paperOption;

    public TextView titleView;
    public TextView cardTitleView;
    public TextView cardLabelView;
    public TextView statementTitleView;
    public TextView statementBodyView;
    public ApplyStatementsPresenter listener;

    public ApplyOptionsView(Context context) {
        super(context);
        init();
    }

    /**
     * The layout must be inflated before findViews, and findViews must run before the listeners
     * below are attached, because every listener goes through the cached fields.
     */
    public final void init() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setFillViewport(true);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_options, this, true);
        findViews();

        optionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than the electronic option goes to the paper branch, including -1 when
            // the group is cleared.
            if (checkedId == R.id.optElectronic) {
                showElectronicDisclaimer();
            } else {
                showPaperDisclaimer();
            }

            // The listener is optional; without one the disclaimer still switches but nothing is
            // reported.
            if (listener != null) {
                listener.onStatementPreferenceChanged(getIsPaperLess());
            }
        });

        consentButton.setOnClickListener(this::onConsentClick);
        callToActionButton.setOnClickListener(this::onContinueClick);
    }

    /**
     * The two disclaimer labels share one id, so each is looked up inside its own container rather
     * than from the whole view.
     */
    public final void findViews() {
        progressBar = findViewById(R.id.applyProgressBar);
        consentButton = findViewById(R.id.btnConsent);
        callToActionButton = findViewById(R.id.btnCallToAction);
        optionGroup = findViewById(R.id.optionGroup);
        statementContainer = findViewById(R.id.rlStatement);
        electronicDisclaimerContainer = findViewById(R.id.electronicDisclaimer);
        electronicDisclaimerLabel = electronicDisclaimerContainer.findViewById(R.id.label);
        paperDisclaimerContainer = findViewById(R.id.papaerDisclaimer);
        paperDisclaimerLabel = paperDisclaimerContainer.findViewById(R.id.label);
        cardDesignContainer = findViewById(R.id.llCardDesign);
        electronicOption = findViewById(R.id.optElectronic);
        paperOption = findViewById(R.id.optPaper);
        titleView = findViewById(R.id.tvTitle);
        cardTitleView = findViewById(R.id.tvCardTitle);
        cardLabelView = findViewById(R.id.tvCardLabel);
        statementTitleView = findViewById(R.id.tvStatementTitle);
        statementBodyView = findViewById(R.id.tvStatementBody);
    }

    public void setListener(ApplyStatementsPresenter listener) {
        this.listener = listener;
    }

    public final void onContinueClick(View view) {
        // Nothing to continue with until a statement option is chosen
        if (optionGroup.getCheckedRadioButtonId() == -1) {
            return;
        }

        if (listener != null) {
            listener.onContinueClicked();
        }
    }

    public final void onConsentClick(View view) {
        if (listener != null) {
            listener.onConsentClicked();
        }
    }

    /**
     * Returns without touching either container when the electronic disclaimer text was empty, so
     * the paper one keeps whatever visibility it had.
     */
    public final void showElectronicDisclaimer() {
        if (!electronicDisclaimerShown) {
            return;
        }

        electronicDisclaimerContainer.setVisibility(VISIBLE);
        paperDisclaimerContainer.setVisibility(GONE);
    }

    /**
     * Mirror of showElectronicDisclaimer: acts only when paper disclaimer text exists, then shows
     * paper and hides electronic.
     */
    public final void showPaperDisclaimer() {
        if (!paperDisclaimerShown) {
            return;
        }

        paperDisclaimerContainer.setVisibility(VISIBLE);
        electronicDisclaimerContainer.setVisibility(GONE);
    }

    /**
     * Three-state result: null when nothing is checked (the group returns -1), true for the
     * electronic option, false for paper.
     */
    public Boolean getIsPaperLess() {
        int optionId = optionGroup.getCheckedRadioButtonId();
        if (optionId < 0) {
            return null;
        } else {
            return optionId == R.id.optElectronic;
        }
    }

    /**
     * Null leaves the current selection alone. Checking an option fires the group listener in
     * init, so the disclaimer switches and the presenter is told, just as on a tap.
     */
    public void setIsPaperLess(Boolean isPaperLess) {
        if (isPaperLess == null) {
            return;
        }

        optionGroup.check(isPaperLess ? R.id.optElectronic : R.id.optPaper);
    }

    /**
     * All text is read from the apply/options content section; the style calls differ only in
     * which look each view gets.
     */
    public void bindContent(ConfigManager2 manager) {
        FormStyle palette = manager.getStyles();

        palette.applyBackground(this);
        palette.applyProgressStyle(progressBar);
        palette.applySurfaceBackground(cardDesignContainer);
        palette.applySurfaceBackground(statementContainer);

        manager.getContent("apply", "options", "headerTitle").applyDefaultStyle(titleView);
        manager.getContent("apply", "options", "cardDesignTitle").applyLinkStyle(cardTitleView);
        manager.getContent("apply", "options", "cardDesignSubtitle").applyLinkStyle(cardLabelView);
        manager.getContent("apply", "options", "statementChoiceTitle").applyLinkStyle(statementTitleView);
        manager.getContent("apply", "options", "statementChoiceSubtitle").applyLinkStyle(statementBodyView);

        manager.getContent("apply", "options", "electronicOption").bindToggleChip(electronicOption);
        manager.getContent("apply", "options", "paperOption").bindToggleChip(paperOption);
        manager.getContent("apply", "options", "continueButton").applyOutlineStyle(callToActionButton);

        ContentItem consentLink = manager.getContent("apply", "options", "consentLinkText");
        consentLink.applyPrimaryStyle(consentButton);

        // Underlines the whole consent text by spanning from 0 to its length, so the button reads
        // as a link.
        SpannableString content = new SpannableString(consentLink.getValue());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        consentButton.setText(content);

        // Runs last so the disclaimer flags are set before any later selection change consults
        // them.
        applyDisclaimers(manager);
    }

    /**
     * A disclaimer counts as present only when its value is non-empty; null or "" leaves its flag
     * false and its container unstyled.
     */
    public void applyDisclaimers(ConfigManager2 manager) {
        ContentItem electronic = manager.getContent("apply", "options", "electronicDisclaimer");
        electronicDisclaimerShown = !TextUtils.isEmpty(electronic.getValue());
        if (electronicDisclaimerShown) {
            manager.getStyles().applyQuaternaryBackground(electronicDisclaimerContainer);
            electronic.applyQuaternaryStyle(electronicDisclaimerLabel);
            // Only the electronic container is made visible here; the paper container keeps its
            // layout visibility until a paper selection shows it.
            electronicDisclaimerContainer.setVisibility(VISIBLE);
        }

        ContentItem paper = manager.getContent("apply", "options", "paperDisclaimer");
        paperDisclaimerShown = !TextUtils.isEmpty(paper.getValue());
        if (paperDisclaimerShown) {
            manager.getStyles().applyQuaternaryBackground(paperDisclaimerContainer);
            paper.applyQuaternaryStyle(paperDisclaimerLabel);
        }
    }
}
