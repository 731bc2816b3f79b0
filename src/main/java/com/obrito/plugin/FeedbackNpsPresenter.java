/*
 * Drives the NPS feedback screen. createView builds a FeedbackView and either carries over the
 * previous view's state or calls loadSurvey. loadSurvey fetches the survey on a background thread,
 * stores the session and question IDs in fields, and then posts the prompt, options and labels to
 * the UI thread. submitNps and submitSurvey send the rating and text together with those stored
 * IDs. dismiss submits only once a session ID has been loaded. The ID fields are written on the
 * background thread and read by the later submit calls.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.feedback.networking.data.SurveyResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FeedbackNpsPresenter implements ViewFactory2, CardBinder, Dismissible {

	public final PlugInCore host;
	/**
	 * Starts with a null referent, so the first createView finds no old view to carry state from.
	 */
	public WeakReference<FeedbackView> viewRef = new WeakReference<>(null);
	/**
	 * An empty session ID marks a survey that has not loaded successfully. submitSurvey checks
	 * this.
	 */
	public String sessionId = "";
	public String questionType = "";
	public String questionId = "";
	public String followUpType = "";
	public String followUpId = "";
    public String placeholder = "";

	public FeedbackNpsPresenter(PlugInCore host) {
		this.host = host;
	}

	private void trackClose(){
		host.getPluginConfig()
				.event("feedback", "feedback navigation", "tap close")
				.send();
	}

	@Override
	@NonNull
	public View createView(@NonNull Context context) {
		FeedbackView newView = buildView(context);
		FeedbackView oldView = viewRef.get();
		FeedbackView.ViewState viewState = null;
		if (null != oldView) {
			// The old view is detached so it stops calling back into this presenter before the new
			// view takes over.
			oldView.setListener(null);
			viewState = oldView.getViewState();
		}
		viewRef = new WeakReference<>(newView);
		newView.setListener(this);
		newView.applyStyles(host.getNetworkClient());
		// When an earlier view's state exists, it is restored instead of fetching the survey
		// again.
		if (null == viewState) {
			loadSurvey();
		} else {
			newView.restoreViewState(viewState, host.getNetworkClient());
		}
		host.getPluginConfig().event("feedback nps survey")
				.withValue("2")
				.send();
		return newView;
	}

	public FeedbackView buildView(@NonNull Context context) {
		return new FeedbackView(context);
	}

	@Override
	public void dismiss() {
		submitSurvey();
	}

	public void submitSurvey() {
		// Before a session exists, dismissing sends nothing and shows no progress.
		if (!TextUtils.isEmpty(sessionId)) {
			String ratingId = viewRef.get().getSelectedItemId();
			String feedback = viewRef.get().getFeedbackText();
			host.getNavigator().showProgress();
			host.postBackground(() -> {
				SurveyResponse surveyResponse = SurveyApi.submitSurveyAnswers(
						host, null, true, sessionId, ratingId, feedback,
						questionType, questionId, followUpType, followUpId);
				// Only failure is reported, through the UI thread. Progress is hidden whether the
				// call succeeded or failed.
				if(!surveyResponse.isSuccess()) {
					UiThreadUtil.post(() -> FeedbackHelper.showError(host, surveyResponse.getMessage()));
				}
				host.getNavigator().hideProgress();
			});
		}
	}

	public void submitNps() {
		String ratingId = viewRef.get().getSelectedItemId();
		String feedback = viewRef.get().getFeedbackText();
		host.getNavigator().showProgress();
		host.postBackground(() -> {
			SurveyResponse surveyResponse = SurveyApi.submitSurveyAnswers(
					host, false, null, sessionId, ratingId, feedback,
					questionType, questionId, followUpType, followUpId);
			// On success, a FeedbackStarsPresenter carrying the response is pushed as the next
			// screen.
			if(surveyResponse.isSuccess()) {
				FeedbackStarsPresenter thankPresenter = new FeedbackStarsPresenter(host);
				thankPresenter.setSurveyResponse(surveyResponse);
				host.getNavigator().push(thankPresenter);
			} else {
				UiThreadUtil.post(() -> FeedbackHelper.showError(host, surveyResponse.getMessage()));
			}
			host.getNavigator().hideProgress();
		});
		// This tracking event is sent immediately, without waiting for the background submission.
		host.getPluginConfig().event("feedback", "nps", "tap continue").send();
	}

	public void cancelNps () {
		host.getPluginConfig().event("feedback", "nps", "tap cancel").send();
		host.getNavigator().finish();
	}

	public final void loadSurvey() {
		host.getNavigator().showProgress();
		host.postBackground(() -> {
			SurveyResponse surveyResponse = SurveyApi.fetchSurveyStart(host);
			if(surveyResponse.isSuccess()) {
				sessionId = surveyResponse.sessionId;
				final List<SurveyResponse.QuestionPage> questions = surveyResponse.questions;
				// With no questions, the session ID is kept but the view is never filled, and
				// progress is hidden before returning.
				if (questions.size() == 0) {
					host.getNavigator().hideProgress();
					return;
				}
				SurveyResponse.QuestionPage question = questions.get(0);
				questionId = question.id;
				questionType = question.type;
				// A second page, if present, is the follow-up question, and its display text
				// becomes the feedback box placeholder.
				if (questions.size() > 1) {
					SurveyResponse.QuestionPage questionFollowUp = questions.get(1);
					followUpId = questionFollowUp.id;
					followUpType = questionFollowUp.type;
					placeholder = questionFollowUp.display;
				}
				UiThreadUtil.post(() -> {
					String prompt = question.display;
					List<SurveyResponse.Choice> labels = question.choices;
					String accountType = "";
					AccountHolder loadingState = host.getLoadingState();
					if(loadingState.getAccount() != null) {
						ConfigManager2 plm = host.getNetworkClient();
						accountType = plm.findProductName((host.getLoadingState().getAccount()).getAccountType());
					}
					// Case-insensitive, so "[Product Type]" and "[product type]" both become the
					// product name. When there is no account, the tag is replaced with an empty
					// string.
					prompt = prompt.replaceAll("(?i)\\[product type\\]", accountType);
					viewRef.get().setDescription(prompt);
					viewRef.get().setOptions(new ArrayList<>(labels), host.getNetworkClient(), null);
					viewRef.get().setPlaceholderText(placeholder);
					List<String> columnLabels = question.options.columnLabels;
					// Three or more column labels use the first three. With two, the second label
					// goes to the end and the middle is empty. With fewer than two, no labels are
					// set.
					if (3 <= columnLabels.size()) {
						viewRef.get().setLabels(columnLabels.get(0), columnLabels.get(1), columnLabels.get(2));
					} else if (2 == columnLabels.size()) {
						viewRef.get().setLabels(columnLabels.get(0), "", columnLabels.get(1));
					}
				});
			} else {
				// A failed fetch shows the error message and closes the flow.
				UiThreadUtil.post(() -> {
					FeedbackHelper.showError(host, surveyResponse.getMessage());
					host.getNavigator().finish();
				});
			}
			// Reached after both branches. The empty-question case has already returned after
			// hiding progress itself.
			host.getNavigator().hideProgress();
		});
	}

	public void trackScore (String score) {
		host.getPluginConfig().event("feedback", "select a nps score", "tap " + score).send();
	}

	@Override
	public void bindView(@NonNull ToolbarController toolbarControl) {
		ConfigManager2 cm = host.getNetworkClient();

		// Clears the navigation icon so the close button is the only way out from the toolbar.
		toolbarControl.setNavigationIcon((Drawable)null);

		// Dynatrace instruments the menu item click listener passed here.
		toolbarControl.showCloseButton(item -> {
			return onCloseSelected(item);
		});

		Toolbar toolbarView = toolbarControl.getToolbar();
		final ContentItem title = cm.getContent("appFeedback", "form", "title");
		title.applyTo(toolbarView);
	}

	/**
	 * Returning true marks the menu click as handled.
	 */
	public final boolean onCloseSelected(@NonNull MenuItem item) {
		trackClose();
		host.getNavigator().close();
		return true;
	}

	@Override
	public boolean isDismissible() {
		return false;
	}
}
