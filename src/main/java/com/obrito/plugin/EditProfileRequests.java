/*
 * Builds named SyfRequest2 objects for profile viewing and editing calls. Each static factory
 * creates a fresh request, turns on the profile id and attaches its own parameters, so no state is
 * shared between calls.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.obrito.plugin.model.UserProfile;

public abstract class EditProfileRequests {

    /**
     * Request the full user profile
     *
     * @return SYFRequest
     */
    public static SyfRequest2 profileRequest() {
        // Carries no parameters beyond the profile id enabled on the next line.
        SyfRequest2 request = new SyfRequest2("profile");
        request.enableProfileId();
        return request;
    }

    /**
     * Request profile risk evaluation
     *
     * @return SYFRequest
     */
    public static SyfRequest2 evaluateRiskRequest() {
        SyfRequest2 request = new SyfRequest2("edit_profile_evaluate_risk");
        request.enableProfileId();
        // Differs from the plain profile request only by the fingerprint added here.
        request.addFingerprint();
        return request;
    }

    /**
     * Request eligibility evaluation
     *
     * @param first  first request value
     * @param second second request value
     * @return SYFRequest
     */
    public static SyfRequest2 eligibilityRequest(String first, String second) {
        SyfRequest2 request = new SyfRequest2("edit_profile_eligibility");
        request.enableProfileId();
        // The parameter keys give the two arguments their meaning: first goes out as cvv and
        // second as dob, so swapping the arguments swaps the values sent.
        request.addParam("cvv", first);
        request.addParam("dob", second);
        return request;
    }

    /**
     * Request for zip code eligibility
     *
     * @param value request value
     * @param zip   zip
     * @return SYFRequest
     */
    public static SyfRequest2 eligibilityZipRequest(String value, String zip) {
        // Uses the same request name as eligibilityRequest but sends ssn and zip_code instead, so
        // the two variants differ only in their parameters.
        SyfRequest2 request = new SyfRequest2("edit_profile_eligibility");
        request.enableProfileId();
        request.addParam("ssn", value);
        request.addParam("zip_code", zip);
        return request;
    }

    /**
     * Edit Profile Request
     * phone update is optional depending on the target
     *
     * @param userProfile UserProfile
     * @param updatePhone update phone
     * @return SYFRequest
     */
    public static SyfRequest2 editProfileRequest(UserProfile userProfile, boolean updatePhone) {
        SyfRequest2 request = new SyfRequest2("edit_profile");
        request.enableProfileId();

        // TextUtils.isEmpty treats null and empty text alike, so a blank profile field is left out
        // of the request rather than added empty; the same rule holds for every text field below.
        if (!TextUtils.isEmpty(userProfile.getFirstName())) {
            request.addParam("first_name", userProfile.getFirstName());
        }
        if (!TextUtils.isEmpty(userProfile.getLastName())) {
            request.addParam("last_name", userProfile.getLastName());
        }
        // Income is left out when it equals 0; getIncome must not return null, since equals is
        // called on its result.
        if (!userProfile.getIncome().equals(0)) {
            request.addParam("annual_net_income", userProfile.getIncome());
        }
        if (!TextUtils.isEmpty(userProfile.getEmail())) {
            request.addParam("email", userProfile.getEmail());
        }
        if (!TextUtils.isEmpty(userProfile.getAddress1())) {
            request.addParam("address1", userProfile.getAddress1());
        }
        if (!TextUtils.isEmpty(userProfile.getAddress2())) {
            request.addParam("address2", userProfile.getAddress2());
        }
        if (!TextUtils.isEmpty(userProfile.getCity())) {
            request.addParam("city", userProfile.getCity());
        }
        if (!TextUtils.isEmpty(userProfile.getState())) {
            // The state value goes under the territory key and the zip code under zip, not the
            // zip_code key used by eligibilityZipRequest.
            request.addParam("territory", userProfile.getState());
        }
        if (!TextUtils.isEmpty(userProfile.getZipCode())) {
            request.addParam("zip", userProfile.getZipCode());
        }
        // When updatePhone is true all three phone numbers are passed to addParam as given,
        // without the emptiness checks used above; when false no phone key appears at all.
        if (updatePhone) {
            request.addParam("mobile_phone_number", userProfile.getMobilePhone());
            request.addParam("home_phone_number", userProfile.getHomePhone());
            request.addParam("work_phone_number", userProfile.getWorkPhone());
        }

        return request;
    }
}
