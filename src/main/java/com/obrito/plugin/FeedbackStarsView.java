/*
 * Shows a scrolling feedback form with a score scale, two end labels, a description and submit and
 * cancel buttons. FeedbackScaleController draws the score choices. Clicks are passed to the
 * presenter set through setListener. Every value the view displays is also stored in ViewState, so
 * restoreState can rebuild the same screen on a new instance.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * User feedback scale view.
 *
 */
public class FeedbackStarsView extends NestedScrollView {

    // reference back to presenter
    public FeedbackStarsPresenter listener;

    // sub views
    public FeedbackScaleController starsController;
    public TextView leftLabel;
    public TextView rightLabel;
    public ProgressBar progressBar;
    public TextView descriptionLabel;
    public AppCompatButton submitButton;
    public AppCompatButton cancelButton;

    // view state kept for restoring the view
    public ViewState viewState = new ViewState();

    public FeedbackStarsView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Runs from the constructor, so every view field is set before any setter uses it; the layout
     * is attached directly to this view.
     */
    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sypi_feedback_stars_page, this, true);
        // Together with fillViewport, the content stretches
        // to the full height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        // Created only after inflation, because it is given this already-filled view.
        starsController = new FeedbackScaleController(this);
        rightLabel = findViewById(R.id.rightLabel);
        leftLabel = findViewById(R.id.leftLabel);
        progressBar = findViewById(R.id.feedbackProgress);
        descriptionLabel = findViewById(R.id.description);
        submitButton = findViewById(R.id.btnSubmit);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * A click is ignored until a presenter is attached.
     */
    public final void onSubmitClicked(View v) {
        if (listener == null) {
            return;
        }
        listener.onSubmit();
    }

    public String getSelectedItemId() {
        return starsController.getSelectedId();
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description);
        viewState.description = description;
    }

    public final void onCancelClicked(View v) {
        if (listener == null) {
            return;
        }
        listener.onCancel();
    }

    public void setListener(FeedbackStarsPresenter listener) {
        this.listener = listener;
    }

    public void applyStrings(ConfigManager2 contentManager) {
        FormStyle styles = contentManager.getStyles();
        styles.applyBackground(this);
        styles.applyProgressStyle(progressBar);
        styles.applyOnSurfaceText(descriptionLabel);
        styles.applyOnSurfaceText(leftLabel);
        styles.applyOnSurfaceText(rightLabel);
        // The end labels are dimmed to 60% opacity on top of the on-surface text style.
        leftLabel.setAlpha(0.60F);
        rightLabel.setAlpha(0.60F);
        ContentItem submitContent = contentManager.getContent("appFeedback", "form", "submitButton");
        submitContent.applyPrimaryButton(submitButton);
        ContentItem cancelContenet = contentManager.getContent("appFeedback", "form", "cancelButton");
        cancelContenet.applyLinkButton(cancelButton);
    }

    public void setItems(List items, FormStyle style) {
        starsController.showChoices(items, style);
        // A copy is stored, so later changes to the caller's list do not alter the saved state.
        viewState.items = new ArrayList<>(items);
    }

    /**
     * Assumes a presenter is set; it records the score and stores the position, but does not
     * itself change the highlighted stars or the submit button.
     */
    public void setSelection(String trackId, int position){
        listener.trackScore(trackId);
        viewState.selectedIndex = position;
    }

    public void refreshSubmitState(){
        // Submit is enabled exactly when the controller reports a selection.
        boolean enabled = starsController.hasSelection();
        submitButton.setEnabled(enabled);
        viewState.submitEnabled = enabled;
    }

    public void setLabels( String leftText, String rightText ) {
        leftLabel.setText(leftText);
        rightLabel.setText(rightText);
        if (2 == viewState.labels.length) {
            viewState.labels[0] = leftText;
            viewState.labels[1] = rightText;
        }
    }

    /**
     * A null state leaves the view unchanged; otherwise the given object itself is adopted, so
     * later setters write into it.
     */
    public void restoreState(ViewState otherState, FormStyle style){
        if (otherState == null){
            return;
        }
        viewState = otherState;
        descriptionLabel.setText(otherState.description);
        starsController.showChoices(otherState.items, style);
        starsController.selectStars(otherState.selectedIndex);
        // Labels are copied only when the array has exactly two slots.
        if (2 == otherState.labels.length) {
            leftLabel.setText(otherState.labels[0]);
            rightLabel.setText(otherState.labels[1]);
        }
        submitButton.setEnabled(otherState.submitEnabled);
    }

    /**
     * Defaults describe an empty form: no description, no items, no selection (-1) and submit
     * disabled.
     */
    public class ViewState {
        public String description = "";
        public List items = new ArrayList<>();
        public int selectedIndex = -1;
        public String[] labels = new String[2];
        public boolean submitEnabled = false;
    }

}
