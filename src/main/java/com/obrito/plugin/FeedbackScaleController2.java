/*
 * Builds a row of tappable choices for a feedback survey and tracks which one is selected.
 * renderScale waits for the scale container's first global layout, when its width is known. It
 * then inflates one item per choice, sizes each digit and its selection overlay to the same square
 * column width, and notifies the listener. A tap hides every overlay, shows the tapped one, stores
 * selectedIndex and reports the choice's id and index to the host FeedbackView. getSelectedId
 * reads the choice back from the stored index.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrito.plugin.feedback.networking.data.SurveyResponse;

import java.util.ArrayList;
import java.util.List;

public class FeedbackScaleController2 {

    public FeedbackView host;
    public List<View> digitViews = new ArrayList<>();
    public List<View> selectionViews = new ArrayList<>();
    public List<SurveyResponse.Choice> choices;
    /**
     * The value -1 means nothing is selected; hasSelection and getSelectedId both test for it.
     */
    public int selectedIndex = -1;

    public FeedbackScaleController2(FeedbackView view) {
        host = view;
    }

    public void renderScale(final List<SurveyResponse.Choice> choices,
                            ConfigManager2 content,
                            ScaleReadyListener listener) {
        // Without a host nothing is built and the listener is never called.
        if (host == null) return;

        this.choices = choices;
        final FormStyle styles = content.getStyles();

        final LinearLayout scaleLayout = host.findViewById(R.id.feedbackScale);
        styles.applySurfaceStyle(scaleLayout);

        // The container's width is unknown until layout, so building waits for the global layout
        // callback.
        scaleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Every column gets the same width, which FeedbackHelper derives from the
                // container and the number of choices.
                final int digitWidth = FeedbackHelper.getColumnWidth(scaleLayout, choices.size());
                int currentIndex = 0;
                for (SurveyResponse.Choice choice : choices) {
                    // The item is inflated without attaching it to a parent; it is added to the
                    // scale by addView below.
                    final View itemLayout = LayoutInflater.from(host.getContext()).inflate(R.layout.sypi_feedback_digit_item, null, false);
                    final TextView digit = itemLayout.findViewById(R.id.digit);
                    // Each item gets newly generated ids, so repeated items do not share the ids
                    // inflated from the layout.
                    digit.setId(View.generateViewId());
                    digit.setContentDescription("sypi_feedback_digit_item_" + currentIndex);
                    styles.applySurfaceStyle(digit);
                    digit.setText(choice.display);

                    final View selection = itemLayout.findViewById(R.id.selection);
                    styles.applyBackgroundTint(selection, "onSurface");
                    selection.setId(View.generateViewId());
                    // The selection overlay is drawn at 38% opacity over the digit.
                    selection.setAlpha(.38f);
                    selection.setContentDescription("sypi_feedback_selection_item_" + currentIndex);

                    // adjust params for equal width spread
                    digit.getLayoutParams().width = digitWidth;
                    digit.getLayoutParams().height = digitWidth;
                    selection.getLayoutParams().width = digitWidth;
                    selection.getLayoutParams().height = digitWidth;

                    scaleLayout.addView(itemLayout);
                    digitViews.add(digit);
                    selectionViews.add(selection);
                    // This call sits inside the loop and reattaches listeners to every digit added
                    // so far; when the loop ends, each digit holds a single listener with its own
                    // index.
                    attachClickListeners();
                    currentIndex++;
                }

                // Removing the listener after its first run means later layout passes do not add
                // the items again.
                scaleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener is optional; a null one is skipped.
                if (listener != null) {
                    listener.onScaleReady();
                }
            }
        });
    }

    public String getSelectedId() {
        // With no selection the result is an empty string rather than null.
        if (!hasSelection()) return "";
        SurveyResponse.Choice choice = choices.get(selectedIndex);
        return choice.id;
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    public final void attachClickListeners() {
        for (int i = 0; i < digitViews.size(); i++) {
            final int index = i;
            View view = digitViews.get(i);
            // The index is copied into a final local, so each click reports the position of its
            // own digit.
            view.setOnClickListener(v -> {
                onDigitClicked(index, v);
            });
        }
    }

    public final void onDigitClicked(int index, View view) {
        // Hiding every overlay first means at most one is visible after the tap.
        clearSelections();
        selectDigit(index);
    }

    public void selectDigit(int index) {
        // An out-of-range index is ignored and the selection stays as it was; with 5 choices,
        // index 5 is rejected and index 4 is accepted.
        if (index < 0 || selectionViews.size() - 1 < index) return;
        View view = selectionViews.get(index);
        view.setVisibility(View.VISIBLE);
        selectedIndex = index;
        // The host receives both the choice id and its position in the scale.
        host.selectOption(choices.get(index).id, index);
    }

    public final void clearSelections() {
        for (View view : selectionViews) {
            // Only the overlays are hidden; selectedIndex keeps its old value until selectDigit
            // sets a new one.
            view.setVisibility(View.GONE);
        }
    }

    public interface ScaleReadyListener {
        void onScaleReady();
    }
}
