/*
 * Builds a row of star images for a feedback survey question and tracks which star is picked.
 * showChoices inflates one item per choice and keeps its empty star and filled star at the same
 * list position. attachClickListeners then wires each empty star. A click hides every filled star,
 * shows the filled stars up to the clicked one, stores that position in selectedIndex and reports
 * it, with the choice id, to the FeedbackStarsView.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dynatrace.android.callback.Callback;
import com.obrito.plugin.feedback.networking.data.SurveyResponse;

import java.util.ArrayList;
import java.util.List;

public class FeedbackScaleController {
    public FeedbackStarsView listener;
    public List<ImageView> emptyStars = new ArrayList<>();
    public List<ImageView> filledStars = new ArrayList<>();
    public List<SurveyResponse.Choice> choices;
    /**
     * -1 means no star has been picked yet; getSelectedId then returns an empty string.
     */
    public int selectedIndex = -1;
    public FormStyle themer;

    public FeedbackScaleController(FeedbackStarsView starsView) {
        listener = starsView;
        themer = PlugInCore.getOrCreateInstance().getNetworkClient().getStyles();
    }
    
    /**
     * Does nothing without a stars view. The themer argument, not the field set in the
     * constructor, tints the stars. Stars are appended to the container and the lists, not
     * replaced.
     */
    public void showChoices(List<SurveyResponse.Choice> choices, FormStyle themer) {
        if (listener == null) {
            return;
        }

        this.choices = choices;
        LinearLayout scaleContainer = listener.findViewById(R.id.feedbackScale);
        int counter = 0;

        for (SurveyResponse.Choice choice : choices) {
            counter++;
            View item = LayoutInflater.from(listener.getContext()).inflate(R.layout.sypi_feedback_star_item, null, false);
            ImageView emptyStar = item.findViewById(R.id.star);
            // Fresh ids stop the inflated items from sharing R.id.star and R.id.filledStar.
            // Content descriptions are numbered from 1, so the third choice ends in _item_3.
            emptyStar.setId(View.generateViewId());
            emptyStar.setContentDescription("sypi_feedback_star_unfilled_item_" + counter);
            ImageView filledStar = item.findViewById(R.id.filledStar);
            filledStar.setId(View.generateViewId());
            filledStar.setContentDescription("sypi_feedback_star_filled_item_" + counter);

            themer.applyImageTint(emptyStar, "primary");
            themer.applyImageTint(filledStar, "primary");
            scaleContainer.addView(item);

            emptyStars.add(emptyStar);
            filledStars.add(filledStar);
        }

        attachClickListeners();
    }

    public String getSelectedId() {
        return !hasSelection() ? "" : choices.get(selectedIndex).id;
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    public final void attachClickListeners() {
        for (int i=0; i<emptyStars.size(); i++) {
            // Copied into a final local so each lambda keeps its own position.
            final int index = i;
            View view = emptyStars.get(i);
            view.setOnClickListener(v -> {
                Callback.onClick_enter(v);
                try {
                    onStarClicked(index, v);
                    Callback.onClick_exit();
                } catch (Throwable e) {
                    Callback.onClick_exit();
                    throw e;
                }
            });
        }
    }

    public final void onStarClicked(int index, View view) {
        resetStars();
        selectStars(index);
    }

    public final void resetStars() {
        for (ImageView view : filledStars) {
            view.setVisibility(View.GONE);
        }
    }

    public void selectStars(int index) {
        // Out-of-range positions are ignored, and the previous selection stays.
        if (index < 0 || filledStars.size()-1 < index) {
            return;
        }

        // Example: clicking the third star (index 2) shows filled stars 0, 1 and 2, a rating of
        // three.
        for (int i = 0; i <= index; i++) {
            View view = filledStars.get(i);
            view.setVisibility(View.VISIBLE);
        }

        selectedIndex = index;
        listener.refreshSubmitState();
        listener.setSelection(choices.get(index).id, index);
    }
}
