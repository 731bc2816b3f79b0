package com.obrito.plugin;

/**
 * Holds only static request factories and is never instantiated.
 */
public abstract class RewardsRequests {

    /**
     * Request for rewards balance
     * @return a request object
     */
    public static SyfRequest2 rewardsBalanceRequest() {
        SyfRequest2 request = new SyfRequest2("rewards_balance_get");
        // Every rewards request here enables the profile id.
        request.enableProfileId();
        return request;
    }

    /**
     * Request for rewards certificates
     * @return a request object
     */
    public static SyfRequest2 rewardsCertificatesRequest() {
        SyfRequest2 request = new SyfRequest2("rewards_certificates_get");
        request.enableProfileId();
        return request;
    }

    /**
     * Request for rewards balance using a specific member number
     * @param memberNumber member number to get membership balance for
     * @return a request object
     */
    public static SyfRequest2 rewardsMembershipBalanceRequest(String memberNumber) {
        SyfRequest2 request = new SyfRequest2("rewards_membership_balance_get");
        request.enableProfileId();
        // The member number is added as given, with no check.
        request.addParameter("member_number", memberNumber);
        return request;
    }

}
