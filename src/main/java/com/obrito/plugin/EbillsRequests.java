package com.obrito.plugin;

public abstract class EbillsRequests {
    public static SyfRequest buildEnrollmentGet() {
        SyfRequest request = new SyfRequest("ebills_enrollment_get");
        request.prepare();
        return request;
    }

    public static SyfRequest buildEnrollmentSet(StatementDeliveryPreference delivery) {
        SyfRequest request = new SyfRequest("ebills_enrollment_set");
        request.prepare();
        // Added after prepare(); the value sent is the preference's key.
        request.addParam("enrollment_type", delivery.getKey());
        return request;
    }
}
