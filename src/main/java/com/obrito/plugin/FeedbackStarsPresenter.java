/*
 * Runs the rating step of an in-app feedback survey. createView builds the rating view, then
 * either restores the previous view's state or fills it from the third question of the survey
 * response. That fill saves the session id, question id and question type that later submissions
 * send. Submit sends the chosen item on a background thread and opens FeedbackPresenter on
 * success, while dismiss sends a skip instead. A failed response is shown as an error on the UI
 * thread, and the loading indicator is dismissed after either outcome.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dynatrace.android.callback.Callback;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.feedback.networking.data.SurveyResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedbackStarsPresenter implements ViewFactory2, CardBinder, Dismissible {
    public final PlugInCore app;
    public WeakReference<FeedbackStarsView> viewRef = new WeakReference<>(null);
    public final String positiveErrorTag = "FEEDBACK_ERROR_DIALOG_POSITIVE";
    public SurveyResponse surveyResponse;
    /**
     * These three stay empty until restoreViewState reads a survey response, so a submission
     * before that sends empty ids.
     */
    public String sessionId = "";
    public String questionType = "";
    public String questionId = "";

    public FeedbackStarsPresenter(PlugInCore app) {
        this.app = app;
    }

    private void trackClose() {
        app.getPluginConfig().trackEvent("feedback", "feedback navigation", "tap close").send();
    }

    @Override
    public View createView(Context context) {
        FeedbackStarsView newView = newView(context);
        FeedbackStarsView oldView = viewRef.get();
        // When a view already exists, its ViewState is carried over to the new one so a rebuilt
        // view keeps what the user had.
        FeedbackStarsView.ViewState viewState = null;
        if (oldView != null) {
            oldView.setListener((FeedbackStarsPresenter) null);
            viewState = oldView.getViewState();
        }
        viewRef = new WeakReference<>(newView);
        newView.setListener(this);
        newView.applyStrings(app.getNetworkClient());
        // A saved state wins; the survey response is read only when there is no earlier view.
        restoreViewState(viewState);
        app.getPluginConfig().trackEvent("feedback osat survey").setValue("3").send();
        return newView;
    }

    public FeedbackStarsView newView(Context context) {
        return new FeedbackStarsView(context);
    }

    public void trackScore(String score) {
        app.getPluginConfig().trackEvent("feedback", "select an osat score", "tap " + score).send();
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public void dismiss() {
        submitSkip();
    }

    public void onSubmit() {
        // The selected id is read on the calling thread and captured, so the background task uses
        // only this value.
        final String itemId = viewRef.get().getSelectedItemId();
        ConfigManager2 contentManager = app.getNetworkClient();
        String loadingMessage = contentManager.getContent("appFeedback", "form", "loadingMessage").getValue();
        app.getNavigator().showLoading(loadingMessage);
        app.postBackground(() -> {
            // Compared with submitSkip, the two flag arguments are swapped: true, null here and
            // null, true there.
            SurveyResponse surveyAnswerResponse = SurveyApi.submitSurveyAnswer(app, true, null, sessionId, itemId, questionType, questionId);
            if (surveyAnswerResponse.isSuccess()) {
                FeedbackHelper.saveDismissDate();
                app.getPluginConfig().trackEvent("feedback submission processing").setValue("4").send();
                app.getNavigator().push(new FeedbackPresenter(app));
            } else {
                UiThreadUtil.post(() -> {
                    String errorMessage = surveyAnswerResponse.getMessage();
                    FeedbackHelper.showError(app, errorMessage);
                });
            }
            // Runs after both branches, so the loading shown above is dismissed on success and on
            // failure.
            app.getNavigator().dismissLoading();
        });
        // Sent right after the task is posted, without waiting for its result.
        app.getPluginConfig().trackEvent("feedback", "osat", "tap submit").send();
    }

    public void onCancel() {
        app.getPluginConfig().trackEvent("feedback", "osat", "tap cancel").send();
        app.getNavigator().popAll();
    }

    public void setSurveyResponse(SurveyResponse responseDetails) {
        this.surveyResponse = responseDetails;
    }

    public final void restoreViewState(FeedbackStarsView.ViewState viewState) {
        if (viewState != null) {
            viewRef.get().restoreState(viewState, app.getNetworkClient().getStyles());
        } else {
            if (surveyResponse == null) {
                return;
            }
            List<SurveyResponse.QuestionPage> surveyResponseQuestions = surveyResponse.questions;
            // The question at index 2, the third one, is used, so at least three questions are
            // needed. Example: with two questions the method returns early and the ids stay empty.
            int index = 3;
            if (index > surveyResponseQuestions.size()) {
                return;
            }
            sessionId = surveyResponse.sessionId;
            SurveyResponse.QuestionPage question = surveyResponseQuestions.get(2);
            questionId = question.id;
            questionType = question.type;
            String description = question.display;
            ArrayList options = new ArrayList<>(question.choices);
            viewRef.get().setDescription(description);
            viewRef.get().setItems(options, app.getNetworkClient().getStyles());
            List<String> descriptionsList = question.options.columnLabels;
            // Labels are set only when at least two column labels exist; the first two are used.
            if (2 <= descriptionsList.size()) {
                viewRef.get().setLabels(descriptionsList.get(0), descriptionsList.get(1));
            }
        }
    }

    @Override
    public void bindView(ToolbarController toolbarControl) {
        ConfigManager2 contentManager = app.getNetworkClient();
        toolbarControl.setNavigationIcon((Drawable) null);
        // The Dynatrace callback wraps the handler, and onMenuItemSelected's result is returned as
        // the click result.
        toolbarControl.showCloseButton(item -> {
            Callback.onMenuItemClick_enter(item);
            try {
                return onMenuItemSelected(item);
            } finally {
                Callback.onMenuItemClick_exit();
            }
        });
        Toolbar toolbar = toolbarControl.getToolbar();
        contentManager.getContent("appFeedback", "form", "title").bindToolbar(toolbar);
    }

    public final boolean onMenuItemSelected(MenuItem menuItem) {
        trackClose();
        app.getNavigator().closeScreen();
        // Returning true marks the close item as handled.
        return true;
    }

    public void submitSkip() {
        final String itemId = viewRef.get().getSelectedItemId();
        // The screen flow is reset before the skip is sent.
        app.getScreenFlow().reset();
        app.postBackground(() -> {
            SurveyResponse surveyAnswerResponse = SurveyApi.submitSurveyAnswer(app, null, true, sessionId, itemId, questionType, questionId);
            if (!surveyAnswerResponse.isSuccess()) {
                UiThreadUtil.post(() -> {
                    String errorMessage = surveyAnswerResponse.getMessage();
                    FeedbackHelper.showError(app, errorMessage);
                });
            }
            app.getNavigator().dismissLoading();
        });
    }
}
