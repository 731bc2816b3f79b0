/*
 * Static factories for the apply and quick-screen steps. Each wraps a request built by
 * ApplyRequests together with a PassThroughJsonTransform in a SyfRequest typed for JsonObject. The
 * methods differ only in which builder they call and which arguments they forward unchanged.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public class ApplyPublicApi
{
    public static SyfRequest<JsonObject> buildRequestApplyOtp(String sourceCode, String step1Input)
    {
        // A new transform instance is created for each call, so no transform object is shared
        // between requests.
        return new SyfRequest<>(ApplyRequests.buildOtpRequest(sourceCode, step1Input), new PassThroughJsonTransform());
    }

    public static SyfRequest<JsonObject> buildRequestApplyOtpSubmit(String sourceCode)
    {
        return new SyfRequest<>(ApplyRequests.buildOtpSubmitRequest(sourceCode), new PassThroughJsonTransform());
    }

    public static SyfRequest<JsonObject> buildRequestApplyStep1(boolean isQuickScreen, String sourceCode)
    {
        return new SyfRequest<>(ApplyRequests.buildApplyStepOneRequest(isQuickScreen, sourceCode), new PassThroughJsonTransform());
    }

    public static SyfRequest<JsonObject> buildRequestApplyStepO(ApplyFormData data)
    {
        return new SyfRequest<>(ApplyRequests.buildApplyRequest(data), new PassThroughJsonTransform());
    }

    public static SyfRequest<JsonObject> buildRequestQuickScreenApplyStep0(ApplyFormData data)
    {
        return new SyfRequest<>(ApplyRequests.buildQuickScreenRequest(data), new PassThroughJsonTransform());
    }

    public static SyfRequest<JsonObject> buildRequestQuickScreenApplyStep1(boolean isQuickScreen, String sourceCode)
    {
        return new SyfRequest<>(ApplyRequests.buildQuickScreenStepOneRequest(isQuickScreen, sourceCode), new PassThroughJsonTransform());
    }
}
