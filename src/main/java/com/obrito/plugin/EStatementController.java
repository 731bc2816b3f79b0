/*
 * Tracks a customer's statement delivery enrollment: loadStatus fetches it and submitEnrollment
 * changes it, each moving loadState through LOADING to LOAD_SUCCEED or LOAD_FAILED and recording
 * an error message. State is read and changed under the instance monitor, while the API calls run
 * with it released. The async wrappers run these through postBackground and then dispatch
 * ESTATEMENT_STATUS, and for enrollment also ESTATEMENT_ENROLLMENT, so listeners re-read the
 * getters.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.obrito.plugin.model.EStatementEnrollment;

import java.util.List;

/**
 * Controller for managing eStatement enrollment state and operations.
 */
public class EStatementController {

  public final PlugInCore host;
  public EStatementEnrollment enrollment = new EStatementEnrollment();
  public String errorMessage = "";
  public LoadState loadState = LoadState.NOT_STARTED;
  /**
   * Set only by a failed submitEnrollment and cleared only by reset, so after such a failure
   * isLoadSucceeded stays false even if a later load succeeds.
   */
  public BusinessType errorType = null;

  public EStatementController(PlugInCore host) {
    this.host = host;
  }

  public synchronized List getEnrollmentTypes() {
    return enrollment.getEnrollmentTypes();
  }

  public synchronized String getErrorMessage() {
    return errorMessage;
  }

  public synchronized LoadState getLoadState() {
    return loadState;
  }

  public LoadState getFlowLoadState() {
    return getLoadState();
  }

  public String getStatus() {
    return getEnrollmentStatus();
  }

  public synchronized boolean hasErrorMessage() {
    return !android.text.TextUtils.isEmpty(errorMessage);
  }

  /** Going paperless is offered once the status is loaded and statements are not yet electronic. */
  public boolean isEnabled() {
    return isLoadSucceeded() && !hasElectronic();
  }

  public void start() {
    refreshStatusAsync();
  }

  public synchronized boolean isLoading() {
    // NOT_STARTED counts as loading, so callers see the controller as busy before the first fetch.
    return loadState == LoadState.LOADING || loadState == LoadState.NOT_STARTED;
  }

  public synchronized boolean isBusinessError() {
    return errorType == BusinessType.BUSINESS;
  }

  public synchronized boolean hasElectronic() {
    // ELECTRONIC_AND_PAPER counts for both hasElectronic and hasPaper.
    return enrollment.getEnrollmentStatusType() == StatementDeliveryPreference.ELECTRONIC
        || enrollment.getEnrollmentStatusType() == StatementDeliveryPreference.ELECTRONIC_AND_PAPER;
  }

  public synchronized boolean hasPaper() {
    return enrollment.getEnrollmentStatusType() == StatementDeliveryPreference.PAPER
        || enrollment.getEnrollmentStatusType() == StatementDeliveryPreference.ELECTRONIC_AND_PAPER;
  }

  public synchronized boolean isLoadSucceeded() {
    return loadState == LoadState.LOAD_SUCCEED && errorType == null;
  }

  public String getEnrollmentStatus() {
    synchronized (this) {
      // Returned in lower case; null when the enrollment has no status.
      if (enrollment.getEnrollmentStatus() != null) {
        return enrollment.getEnrollmentStatus().toLowerCase();
      }
    }
    return null;
  }

  public synchronized StatementDeliveryPreference getEnrollmentStatusType(){
    return enrollment.getEnrollmentStatusType();
  }

  /**
   * Fetches enrollment status from the API in the background.
   * Fires ESTATEMENT_STATUS when done.
   */
  public void refreshStatusAsync() {
    host.postBackground(() -> {
      loadStatus();

      host.dispatchEvent(EventListener.EventType2.ESTATEMENT_STATUS);
    });
  }

  /**
   * Enrolls in a statement delivery preference in the background.
   * Shows a progress indicator while in progress.
   * Dispatches ESTATEMENT_STATUS then ESTATEMENT_ENROLLMENT when complete.
   */
  public void enrollAsync(StatementDeliveryPreference pref) {
    host.postBackground(() -> {
      // Inside the background task: submit, then refetch the status from the server, then fire
      // both events in order, then hide progress.
      host.getViewController().showProgress();
      submitEnrollment(pref);
      // After a failed submit the state is LOAD_FAILED, so this reload keeps the submit's error
      // message; a successful reload sets LOAD_SUCCEED without clearing it, leaving
      // hasErrorMessage true.
      retryLoadStatus();
      host.dispatchEvent(EventListener.EventType2.ESTATEMENT_STATUS);
      host.dispatchEvent(EventListener.EventType2.ESTATEMENT_ENROLLMENT);
      host.getViewController().hideProgress();
    });
  }

  public final void loadStatus() {
    synchronized (this) {
      // Check and set happen under one lock, so a second concurrent call returns at once instead
      // of issuing a duplicate request.
      if (loadState == LoadState.LOADING)
        return;

      // A prior failure's message is kept through the reload; any other prior state starts with an
      // empty message.
      if (loadState != LoadState.LOAD_FAILED) {
        errorMessage = "";
      }
      loadState = LoadState.LOADING;
    }

    // The request runs with the monitor released, so the synchronized getters do not wait on it.
    WalletApiResult apiResult = WalletApiResult.fromRequest(EbillsRequests.buildEnrollmentGet());
    JsonObject result = apiResult.getRawJson();

    if (isErrorResponse(apiResult.getCode(), result, apiResult.getMessage())) {
      setLoadFailure(apiResult.getMessage());
      return;
    }

    applyEnrollment(result);
  }

  public final void submitEnrollment(StatementDeliveryPreference pref) {
    synchronized (this) {
      if (loadState == LoadState.LOADING)
        return;

      loadState = LoadState.LOADING;
      errorMessage = "";
    }

    WalletApiResult result = WalletApiResult.fromRequest(EbillsRequests.buildEnrollmentSet(pref));
    JsonObject json = result.getRawJson();

    if (isErrorResponse(result.getCode(), json, result.getMessage())) {
      // HTTP 422 marks a business error, reported by isBusinessError; any other failure is OTHER.
      errorType = result.getStatusCode() == 422 ?
              BusinessType.BUSINESS : BusinessType.OTHER;
      setLoadFailure(result.getMessage());
      return;
    }
    markEnrolled(pref);
  }

  public final boolean isErrorResponse(String errorCode, JsonObject json, String message) {
    // A response passes only if its code is "200", its JSON is non-null and its message equals
    // "SUCCESS" ignoring case: code "200" with message "Success" passes, while code "201" fails.
    return !"200".equalsIgnoreCase(errorCode) || json == null ||
        !message.equalsIgnoreCase("SUCCESS");
  }

  public final void applyEnrollment(JsonObject result) {
    EStatementEnrollment e = new EStatementEnrollment(result);
    synchronized (this) {
      enrollment = e;
      loadState = LoadState.LOAD_SUCCEED;
    }
    // Tracked only when a status exists; the event label is the lower-cased status.
    if (e.getEnrollmentStatus() != null) {
      host.getPluginConfig()
              .event("account", "estatement status", getEnrollmentStatus())
              .send();
    }
  }

  public final void markEnrolled(StatementDeliveryPreference pref) {
    synchronized (this) {
      // Updates the cached enrollment from the preference's key without asking the server;
      // enrollAsync refetches afterwards.
      enrollment.updateEnrollmentStatus(pref.getKey());
      loadState = LoadState.LOAD_SUCCEED;
    }
  }

  public final void retryLoadStatus() {
    loadStatus();
  }

  public final void setLoadFailure(String message) {
    synchronized (this) {
      errorMessage = message;
      loadState = LoadState.LOAD_FAILED;
    }
  }

  public synchronized void reset() {
    loadState = LoadState.NOT_STARTED;
    enrollment = new EStatementEnrollment();
    // null rather than "" here; hasErrorMessage uses TextUtils.isEmpty, which treats both as no
    // message.
    errorMessage = null;
    errorType = null;
  }
}
