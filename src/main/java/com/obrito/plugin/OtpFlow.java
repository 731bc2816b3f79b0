package com.obrito.plugin;

import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;

import com.google.gson.JsonArray;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpPresenter;
import com.obrito.plugin.otp.OtpVerifyPresenter;
import com.obrito.plugin.otp.OtpRequests;
import com.obrito.plugin.utility.SypiLog;

/**
 * Base class for OTP flows
 */
public abstract class OtpFlow implements OtpRequests.OtpCallback {

  public final PlugInCore host;
  public final FingerprintStore storedCredentials;
  public StringCollector sections;
  public CompletionListener completionListener;
  public boolean loading;

  /**
   * Callback interface for flow completion
   */
  public interface CompletionListener {
    void onComplete();
  }

  public OtpFlow(PlugInCore host, FingerprintStore storedCredentials) {
    this.host = host;
    this.storedCredentials = storedCredentials;
    this.sections = host.getMenuState();
  }

  /**
   * Set callback for when the flow completes
   */
  public void setCompletionListener(CompletionListener listener) {
    this.completionListener = listener;
  }

  /**
   * Display an error message to the user
   */
  public void showError(String message) {
    MessageDialogs.show(message);
    host.getPluginConfig().event(getEventCategory(), message).send();
  }

  /**
   * Check if a response section was already handled by subclass
   * @return true if the section was handled, false if default handling should occur
   */
  public abstract boolean isResponseHandled(WalletApiResult response);

  /**
   * Get the event category for tracking
   */
  public abstract String getEventCategory();

  /**
   * Run the wallet API request for the current step
   */
  public abstract WalletApiResult requestResponse();

  /**
   * Proceed without biometric authentication (fallback path)
   */
  public abstract void proceedWithoutBiometric(boolean primary);

  /**
   * Return biometric prompt title for this flow
   */
  public abstract String getBiometricTitle();

  /**
   * Return biometric prompt subtitle for this flow
   */
  public abstract String getBiometricSubtitle();

  public abstract OtpRequests.OtpRequestType getOtpListener();

  /**
   * Request OTP with primary (CVV) credentials
   */
  public abstract WalletApiResult requestOtpCode(String cvv, String dob);

  /**
   * Request OTP with secondary (SSN) credentials
   */
  public abstract WalletApiResult requestOtpCodeFallback(String ssn, String zip);

  /**
   * The biometric prompt is shown only when biometrics are available and the opt-in flag is false.
   * Otherwise, the stored credential of this kind is cleared and the manual path is taken.
   */
  public void verifyOrSubmit(boolean primary) {
    if(BiometricHelper.isBiometricAvailable(host.getAppContext()) && !BiometricHelper.getBiometricOptIn()) {
      BiometricAuthenticator authenticator = new BiometricAuthenticator(host);
      authenticator.showPrompt(new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
          super.onAuthenticationError(errorCode, errString);
          // The negative button and lockouts fall back to manual entry. Any other error only stops
          // loading.
          if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
              || errorCode == BiometricPrompt.ERROR_LOCKOUT
              || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
            authenticator.cancelPrompt();
            proceedWithoutBiometric(primary);
          }else{
            onSubmitFailed();
          }
        }
        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
          super.onAuthenticationSucceeded(result);
          requestOtp(primary);
        }
      }, getBiometricSubtitle(), null, getBiometricTitle());
    }else{
      storedCredentials.clearFingerprint(primary);
      proceedWithoutBiometric(primary);
    }
  }

  /**
   * Handle API response from request().
   */
  public void handleResponse(WalletApiResult response) {
    handleResult(response, null, false);
  }

  /**
   * Handle OTP response or fallback path.
   */
  public void handleResult(WalletApiResult response,
                              Boolean primary,
                              boolean showFingerprintError) {
    stopLoading();
    try {
      int statusCode = response.getStatusCode();

      if (statusCode >= 300 && statusCode < 400) {
        routeSection(response);
      } else {
        if (primary != null && showFingerprintError) {
          storedCredentials.clearFingerprint(primary);
        }
        showResponseError(response);
      }
    } catch (Exception e) {
      SypiLog.logStackTrace(e);
      showError("Sorry, we were unable to complete your request at this time. Please try again.");
    } finally {
      if (completionListener != null) {
        completionListener.onComplete();
      }
    }
  }


  /**
   * Route 300-series response to appropriate handler based on action value.
   */
  public void routeSection(WalletApiResult response) {
    // A null action throws here and is reported by handleResult's generic error.
    switch (response.getAction()) {
      case "delivery":
        OtpPhoneAndDeliveryMethods deliveryData = OtpRequests.parseDeliveryMethods(response);
        if (deliveryData == null) {
          showError("Invalid OTP Response");
        } else {
          showDeliveryMethods(deliveryData);
        }
        break;
      case "ssn":
        if (storedCredentials.hasSecondaryFingerprint()) {
          verifyOrSubmit(false);
        } else {
          proceedWithoutBiometric(false);
        }
        break;
      case "cvv":
        if (storedCredentials.hasPrimaryFingerprint()) {
          verifyOrSubmit(true);
        } else {
          proceedWithoutBiometric(true);
        }
        break;
      default:
        // An "allowed_sections" array adds all its entries; otherwise the action itself is added.
        // The subclass then gets the first chance to handle the response.
        JsonArray sectionsJson = JsonTool.getJsonArray(response.getRawJson(),
            "allowed_sections");
        if (sectionsJson != null) {
          sections.addAllItems(sectionsJson);
        } else {
          sections.addItem(response.getAction());
        }
        if (!isResponseHandled(response)) {
          showError(response.getMessage());
          onSubmitFailed();
        }
        break;
    }
  }

  /**
   * Display error from response message or default generic error.
   */
  public void showResponseError(WalletApiResult response) {
    String message = response.getMessage();
    if (TextUtils.isEmpty(message))
      message = "Sorry, we were unable to complete your request at this time. Please try again.";
    showError(message);
  }

  /**
   * Stop loading indicator.
   */
  public void stopLoading() {
    loading = false;
    host.getViewController().hideProgress();
  }

  /**
   * Check if flow is currently loading.
   */
  public boolean isLoading() {
    return loading;
  }

  /**
   * Called when submission fails or is cancelled.
   * Default implementation just stops loading. Subclasses can override.
   */
  public void onSubmitFailed() {
    stopLoading();
  }

  /**
   * Start loading indicator.
   */
  public void startLoading() {
    loading = true;
    host.getViewController().showProgress();
  }

  /**
   * Execute the API call for this step and handle response.
   * The response is passed directly to handleResponse().
   */
  public void submit() {
    startLoading();

    // The request runs off the UI thread, and the result is posted back to it for handling.
    BackgroundExecutor.execute(() -> {
      WalletApiResult result = requestResponse();
      UiThreadUtil.post(() -> OtpFlow.this.handleResponse(result));
    });
  }

  /**
   * Request OTP with biometric-stored credentials.
   * @param primary true for CVV (primary), false for SSN (secondary)
   */
  public void requestOtp(boolean primary) {
    startLoading();
    BackgroundExecutor.execute(() -> {
      // true uses the stored primary pair via requestOtpCode; false uses the secondary pair via
      // requestOtpCodeFallback. Passing true for showFingerprintError means a failure clears that
      // stored pair.
      WalletApiResult response = primary
          ? requestOtpCode(storedCredentials.getPrimaryPartOne(), storedCredentials.getPrimaryPartTwo())
          : requestOtpCodeFallback(storedCredentials.getSecondaryPartOne(), storedCredentials.getSecondaryPartTwo());
      UiThreadUtil.post(() -> handleResult(response, primary, true));
    });
  }

  @Override
  public void showDeliveryMethods(OtpPhoneAndDeliveryMethods content) {
    OtpPresenter presenter = new OtpPresenter(this, host, content, null, getOtpListener());
    host.getViewController().push(presenter);
  }

  @Override
  public void showOtpEntry(OtpPhoneAndDeliveryMethods content, boolean resendHidden) {
    OtpVerifyPresenter presenter = new OtpVerifyPresenter(this, host, content, resendHidden, null, getOtpListener());
    host.getViewController().push(presenter);
  }

  @Override
  public void onCancelled() {
    onSubmitFailed();
  }

  @Override
  public void onResponseReceived(WalletApiResult response) {
    handleResponse(response);
  }

  @Override
  public String getTag() {
    // Always empty for this flow.
    return "";
  }

}
