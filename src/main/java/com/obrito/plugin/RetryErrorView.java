/*
 * Wraps the error frame's text, retry button and frame views and switches between hidden,
 * error-only and error-with-retry states. A retry tap is passed to the ScreenController's
 * onDestroy.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the error text and the retry button of the error frame.
 */
public final class RetryErrorView {

  public final View retryFrame;

  public final View retryButton;
  public final TextView errorText;

  public final ScreenController listener;

  public RetryErrorView(View container, ScreenController listener) {
    this.listener = listener;
    // With a null container every view field stays null and the listener is not activated, so the
    // show and hide methods must not be called on such an instance.
    if (container == null) {
      retryFrame = null;
      retryButton = null;
      errorText = null;
      return;
    }
    errorText = (TextView)container.findViewById(R.id.tvSypiError);
    retryButton = container.findViewById(R.id.btnRetrySypi);
    retryFrame = container.findViewById(R.id.retryFrame);
    listener.setActive(true);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        RetryErrorView.this.listener.onDestroy();
      }
    });
  }

  public void hideRetry() {
    retryFrame.setVisibility(View.GONE);
  }

  /**
   * Sets the service-unavailable text and hides the retry button but leaves the frame GONE, so
   * nothing shows until showError or showRetryError makes it visible.
   */
  public void showServiceUnavailable() {
    retryFrame.setVisibility(View.GONE);
    errorText.setText(R.string.sypi_service_unavilable);
    retryButton.setVisibility(View.INVISIBLE);
  }

  /**
   * A null or empty message falls back to the service-unavailable text; the retry button stays
   * invisible, unlike in showRetryError.
   */
  public void showError(String message) {
    if (TextUtils.isEmpty(message)) {
      errorText.setText(R.string.sypi_service_unavilable);
    } else {
      errorText.setText(message);
    }
    errorText.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.INVISIBLE);
    retryFrame.setVisibility(View.VISIBLE);
  }

  public void showRetryError(String message) {
    if (TextUtils.isEmpty(message)) {
      errorText.setText(R.string.sypi_service_unavilable);
    } else {
      errorText.setText(message);
    }
    errorText.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.VISIBLE);
    retryFrame.setVisibility(View.VISIBLE);
  }
}
