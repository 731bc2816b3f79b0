/*
 * Builds the two e-bill enrollment requests: a prepared fetch, and a prepared update that carries
 * the chosen delivery preference's key as enrollment_type.
 */
package com.obrito.plugin;

public abstract class EbillsRequests {
    public static SyfRequest2 buildEnrollmentGet() {
        SyfRequest2 request = new SyfRequest2("ebills_enrollment_get");
        request.prepare();
        return request;
    }

    public static SyfRequest2 buildEnrollmentSet(StatementDeliveryPreference delivery) {
        SyfRequest2 request = new SyfRequest2("ebills_enrollment_set");
        request.prepare();
        request.addParam("enrollment_type", delivery.getKey());
        return request;
    }
}
