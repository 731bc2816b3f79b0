/*
 * Wraps the credit score card inside an existing layout: it looks up its views by ID in the
 * parent, styles them and sets their text from configured content, and switches among idle,
 * loading and error visibility states. Button and refresh taps are forwarded to an
 * AccountPresenter, which must be supplied through setAccountScreen or setPresenter before any tap
 * arrives.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

public class CreditScoreCard2 {

  public Context context;
  public PlugInCore plugInCore;
  public AccountPresenter accountScreen;// will get set post-construction
  public TextView scoreView;
  public AppCompatButton actionButton;
  public ProgressBar progressBar;
  public AppCompatTextView errorView;
  public TextView refreshView;
  public CardView cardView;

  /**
   * The parent must already contain every card view ID; click listeners are bound last because
   * they need actionButton and refreshView.
   */
  public CreditScoreCard2(ViewGroup parent, PlugInCore plugInCore) {
    context = parent.getContext();
    this.plugInCore = plugInCore;

    cardView = parent.findViewById(R.id.creditScoreCard);
    scoreView = parent.findViewById(R.id.tvCreditScore);
    actionButton = parent.findViewById(R.id.btnCreditScore);
    progressBar = parent.findViewById(R.id.creditScoreProgressBar);
    errorView = parent.findViewById(R.id.tvCreditScoreError);
    refreshView = parent.findViewById(R.id.tvCreditScoreRefresh);

    bindClickListeners();
  }

  public void applyTheme(ConfigManager2 manager) {
    FormStyle styles = manager.getStyles();
    styles.styleCard(cardView);

    // Content is read under account, home, creditScore: the header text goes to scoreView and the
    // error message to errorView.
    ContentItem text =
        manager.getContent("account", "home", "creditScore", "headerText");
    text.applyTo(scoreView);

    styles.styleProgressBar(progressBar);

    text = manager.getContent("account", "home", "creditScore", "errorMessage");
    text.applyTo(errorView);

    // Fallback ARGB color used when the palette has no "primary" entry.
    Integer color = styles.getPaletteColor("primary", 0xFF0000FF);
    refreshView.setTextColor(color);
  }

  public void applyViewButtonText(ConfigManager2 manager) {
    ContentItem text =
        manager.getContent("account", "home", "creditScore", "viewScoreButton");
    text.applyToButton(actionButton);
  }

  public void applyGetButtonText(ConfigManager2 manager) {
    ContentItem text =
        manager.getContent("account", "home", "creditScore", "getScoreButton");
    text.applyToButton(actionButton);
  }

  public void setAccountScreen(AccountPresenter accountScreen) {
    this.accountScreen = accountScreen;
  }

  /**
   * Idle hides the error, refresh link and spinner with GONE and shows only the action button.
   */
  public void showIdleState() {
    errorView.setVisibility(View.GONE);
    refreshView.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    actionButton.setVisibility(View.VISIBLE);
  }

  public void showErrorState() {
    errorView.setVisibility(View.VISIBLE);
    refreshView.setVisibility(View.VISIBLE);
    // INVISIBLE rather than GONE keeps the spinner and button space reserved in the layout while
    // the error shows.
    progressBar.setVisibility(View.INVISIBLE);
    actionButton.setVisibility(View.INVISIBLE);
  }

  public void showLoadingState() {
    progressBar.setVisibility(View.VISIBLE);
    // The button becomes INVISIBLE, keeping its space, while the spinner shows.
    actionButton.setVisibility(View.INVISIBLE);
    errorView.setVisibility(View.GONE);
    refreshView.setVisibility(View.GONE);
  }

  /**
   * Same as showErrorState; resetToIdle, setPresenter, applyContent and showContent below are
   * likewise one-call wrappers.
   */
  public void showErrorLayout() {
    showErrorState();
  }

  public void resetToIdle() {
    showIdleState();
  }

  public void bindClickListeners() {
    actionButton.setOnClickListener(this::onScoreClicked);
    refreshView.setOnClickListener(this::onRefreshClicked);
  }

  public final void onScoreClicked(View v) {
    accountScreen.onCreditScoreClick();
  }

  public final void onRefreshClicked(View v) {
    accountScreen.onCreditScoreRefresh();
  }

  public void setPresenter(AccountPresenter accountScreen) {
    setAccountScreen(accountScreen);
  }

  public void applyContent(ConfigManager2 manager) {
    applyTheme(manager);
  }

  public void showContent() {
    showIdleState();
  }

  /** A score to view: the card shows with its view button. */
  public void showAlertState(ConfigManager2 manager) {
    // showAlertState and showDefaultState differ only in the button content key, viewScoreButton
    // versus getScoreButton.
    cardView.setVisibility(View.VISIBLE);
    applyViewButtonText(manager);
  }

  /** No score yet: the card shows with its get button. */
  public void showDefaultState(ConfigManager2 manager) {
    cardView.setVisibility(View.VISIBLE);
    applyGetButtonText(manager);
  }

  public void hide() {
    // Only showAlertState and showDefaultState make the card visible again.
    cardView.setVisibility(View.GONE);
  }
}
