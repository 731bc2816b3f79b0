/*
 * Builds and runs the feedback form: a rating scale with three labels, a multi-line text box with
 * a live character count, and Continue and Cancel buttons that forward to the attached presenter.
 * applyStyles reads the character limit from business rules and themes every widget. Each setter
 * also records what it shows in a ViewState, so restoreViewState can rebuild the same screen
 * later, including the chosen scale item. Picking a rating enables Continue, reports the score and
 * stores the index.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.dynatrace.android.callback.Callback;
import com.google.android.gms.common.util.Strings;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedbackView extends NestedScrollView {
	public FeedbackNpsPresenter listener;

	public ProgressBar progressBar;
	public SyfEditText feedbackEditText;
	public TextView characterCountView;
	public TextView descriptionView;
	public AppCompatButton continueButton;
	public AppCompatButton cancelButton;

	public FeedbackScaleController2 optionSelector;
	public TextView leftLabelView;
	public TextView centerLabelView;
	public TextView rightLabelView;
	/**
	 * Stays 0 until applyStyles reads the business rule, so the counter shows a limit of 0 before
	 * styling.
	 */
	public Integer characterLimit = 0;
	/**
	 * Mirrors what the setters have shown; restoreViewState swaps in a saved instance.
	 */
	public ViewState viewState = new ViewState();

	public FeedbackView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Recomputes the counter after every edit to the field.
	 */
	public final TextWatcher textWatcher = new BaseTextWatcher() {
		@Override
		public void afterTextChanged( Editable editable ) {
			setFeedbackCharacterCount(editable);
		}
	};

	/**
	 * Both numbers use the default locale's number format, so a limit of 1000 with 12 characters
	 * typed reads "12/1,000" in a US locale.
	 */
	private void setFeedbackCharacterCount( CharSequence s ) {
		String limitText = NumberFormat.getNumberInstance().format(characterLimit);
		String inputText = NumberFormat.getNumberInstance().format(s.length());
		inputText = inputText + "/" + limitText;
		characterCountView.setText(inputText);
	}

	public final void initView(Context context) {
		// The layout is attached to this scroll view itself, so the findViewById calls below
		// search its children.
		LayoutInflater.from(context).inflate(R.layout.sypi_feedback_text_page, this, true);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		));
		// Fill viewport stretches the content to the full height even when it is shorter than the
		// screen.
		setFillViewport(true);

		optionSelector = new FeedbackScaleController2(this);

		leftLabelView = findViewById(R.id.leftLabel);
		centerLabelView = findViewById(R.id.centerLabel);
		rightLabelView = findViewById(R.id.rightLabel);
		progressBar = findViewById(R.id.feedbackProgress);
		descriptionView = findViewById(R.id.description);
		feedbackEditText = findViewById(R.id.etFeedback);
		characterCountView = findViewById(R.id.tvFeedbackCharacterCount);
		continueButton = findViewById(R.id.btnContinue);
		cancelButton = findViewById(R.id.btnCancel);

		// The inner EditText is configured only if the custom field exposes one; the visible line
		// count comes from a resource integer, and longer text scrolls inside the field.
		if (feedbackEditText.getEditText() != null) {
			feedbackEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			feedbackEditText.getEditText().setMaxLines(getResources().getInteger(R.integer.sypi_feedback_form_nps_max_lines));
			feedbackEditText.getEditText().setVerticalScrollBarEnabled(true);
			feedbackEditText.getEditText().setMovementMethod(new ScrollingMovementMethod());
		}

		feedbackEditText.addTextWatcher(textWatcher);

		// Each click handler is wrapped in the Dynatrace enter and exit callbacks, and the finally
		// block makes the exit run even when the handler throws.
		cancelButton.setOnClickListener(v -> {
			Callback.onClick_enter(v);
			try { onCancel(v); }
			finally { Callback.onClick_exit(); }
		});
		continueButton.setOnClickListener(v -> {
			Callback.onClick_enter(v);
			try { onContinue(v); }
			finally { Callback.onClick_exit(); }
		});

		// When an activity is available, its window pans instead of resizing for the keyboard and
		// starts with the keyboard hidden.
		Activity activity = PlugInCore.getActivityReference();
		if (activity != null) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Clicks that arrive before a presenter is attached are ignored.
	 */
	public final void onContinue(View ignored) {
		if (listener == null) return;
		ViewAccessibility.hideKeyboard();
		listener.submitNps();
	}

	public String getFeedbackText() {
		// Leading and trailing whitespace is trimmed, so input made only of spaces comes back
		// empty.
		return feedbackEditText.getText().toString().trim();
	}

	public String getSelectedItemId() {
		return optionSelector.getSelectedId();
	}

	public ViewState getViewState() {
		return viewState;
	}

	public void setDescription(String description) {
		descriptionView.setText(description);
		viewState.description = description;
	}

	public void setPlaceholderText(String textViewPlaceholder) {
		// A blank or whitespace-only placeholder leaves the current hint alone but is still
		// recorded in the view state.
		if (!Strings.isEmptyOrWhitespace(textViewPlaceholder)) {
			feedbackEditText.setHint(textViewPlaceholder);
			feedbackEditText.setContentDescription(textViewPlaceholder);
		}
		viewState.placeholderText = textViewPlaceholder;
	}

	public final void onCancel(View ignored) {
		if (listener == null) return;
		listener.cancelNps();
	}

	public void setListener(FeedbackNpsPresenter listener) {
		this.listener = listener;
	}

	public void applyStyles(ConfigManager2 cm) {
		FormStyle theme = cm.getStyles();
		// Defaults to 0 when the business rules have no "feedbackTextView" entry.
		characterLimit = cm.getBusinessRules().getInt("feedbackTextView", 0);
		theme.applyBackground(this);
		theme.applyProgressStyle(progressBar);
		theme.applyOnSurfaceText(leftLabelView);
		theme.applyOnSurfaceText(centerLabelView);
		theme.applyOnSurfaceText(rightLabelView);
		theme.applyOnSurfaceText(descriptionView);
		theme.applyOnSurfaceText(characterCountView);
		leftLabelView.setAlpha(0.6f);
		centerLabelView.setAlpha(0.6f);
		rightLabelView.setAlpha(0.6f);
		characterCountView.setAlpha(0.6f);
		cm.getContent("appFeedback", "form", "continueButton").applyPrimaryButton(continueButton);
		cm.getContent("appFeedback", "form", "cancelButton").applySecondaryStyle(cancelButton);
		cm.getContent("appFeedback", "form", "textViewPlaceholder").bindHint(feedbackEditText);
		theme.applySurfaceInput(feedbackEditText, 255);
		// The field's input length is capped at the configured limit, then the counter is drawn
		// once for any text already present.
		feedbackEditText.setInputLength(characterLimit);
		setFeedbackCharacterCount(feedbackEditText.getTextAsString());
	}

	public void setOptions(final List options, ConfigManager2 cm, final FeedbackScaleController2.ScaleReadyListener listener) {
		optionSelector.renderScale(options, cm, listener);
		// Copies the list, so later changes to the caller's list do not alter the saved state.
		viewState.options = new ArrayList<>(options);
	}

	public void setLabels(String leftLabel, String centerLabel, String rightLabel) {
		leftLabelView.setText(leftLabel);
		centerLabelView.setText(centerLabel);
		rightLabelView.setText(rightLabel);

		// The labels array is created with three slots, so this check only fails for a restored
		// state whose array has a different length.
		if (3 == viewState.labels.length) {
			viewState.labels[0] = leftLabel;
			viewState.labels[1] = centerLabel;
			viewState.labels[2] = rightLabel;
		}
	}

	/**
	 * Continue becomes available only once a rating is chosen; the index is kept so a restore can
	 * select it again.
	 */
	public void selectOption(String selectedDigit, int selectedIndex) {
		continueButton.setEnabled(true);
		listener.trackScore(selectedDigit);
		viewState.continueEnabled = true;
		viewState.selectedIndex = selectedIndex;
	}

	/**
	 * Adopts the saved state object itself, then replays each setter so the widgets match it. The
	 * scale selects the saved index again only once it reports ready, because its items must exist
	 * first. A null state leaves the view unchanged.
	 */
	public void restoreViewState(final ViewState restoreState, final ConfigManager2 cm) {
		if (restoreState == null) return;
		this.viewState = restoreState;

		setPlaceholderText(restoreState.placeholderText);
		setDescription(restoreState.description);
		setOptions(restoreState.options, cm, () -> optionSelector.selectDigit(restoreState.selectedIndex));

		if (3 == restoreState.labels.length) {
			leftLabelView.setText(restoreState.labels[0]);
			centerLabelView.setText(restoreState.labels[1]);
			rightLabelView.setText(restoreState.labels[2]);
		}

		continueButton.setEnabled(restoreState.continueEnabled);
	}

	/**
	 * Defaults to empty text, an empty option list, three empty labels, no selection (-1) and
	 * Continue disabled.
	 */
	public class ViewState {
		public String placeholderText;
		public String description;
		public List options;
		public int selectedIndex;
		public String[] labels;
		public boolean continueEnabled;

		public ViewState() {
			placeholderText = "";
			description = "";
			options = new ArrayList<>();
			selectedIndex = -1;
			labels = new String[3];
			continueEnabled = false;
		}
	}
}
