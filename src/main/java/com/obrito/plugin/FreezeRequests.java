/*
 * Static factories that build the card freeze and unfreeze requests. Every request requires a
 * session. The two eligibility builders share one endpoint name and differ only in which pair of
 * parameters they send. The risk evaluation request has no parameters and is explicitly allowed to
 * send an empty body.
 */
package com.obrito.plugin;

public abstract class FreezeRequests {
  public static SyfRequest2 freezeRequest(String referenceId) {
    SyfRequest2 request = new SyfRequest2("credit_card_freeze");
    request.requireSession();
    request.addParam("reference_id", referenceId);

    return request;
  }

  public static SyfRequest2 unfreezeRequest(String referenceId) {
    SyfRequest2 request = new SyfRequest2("credit_card_unfreeze");
    request.requireSession();
    request.addParam("reference_id", referenceId);

    return request;
  }

  public static SyfRequest2 evaluateRiskRequest() {
    SyfRequest2 request = new SyfRequest2("credit_card_unfreeze_evaluate_risk");
    request.requireSession();
    // Without parameters, the body would otherwise be empty, which this request explicitly
    // permits.
    request.allowEmptyBody();

    return request;
  }

  public static SyfRequest2 ssnZipEligibilityRequest(String socialSecurity, String zip) {
    SyfRequest2 request = new SyfRequest2("credit_card_unfreeze_eligibility");
    request.requireSession();
    request.addParam("ssn", socialSecurity);
    request.addParam("zip_code", zip);

    return request;
  }
  public static SyfRequest2 cvvDobEligibilityRequest(String cvv, String dob) {
    SyfRequest2 request = new SyfRequest2("credit_card_unfreeze_eligibility");
    request.requireSession();
    request.addParam("cvv", cvv);
    request.addParam("dob", dob);

    return request;
  }
}
