/*
 * Builds and sends the prequalification backend calls. Both requests turn off fs auth and add a
 * device fingerprint, and mock parameters are added when the Analytics singleton enables the
 * matching mock flag. Init sends personal and membership data and parses the raw JSON into a
 * PrequalInitResponse. Final submits the application id and returns the raw result.
 */
package com.obrito.plugin

import com.google.gson.Gson
import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse

/**
 * Prequal helper methods for backend
 */
internal class PrequalRequests(sypi: PlugInCore) : FormPayloadBuilder(sypi) {

    /**
     * create prequal final to submit the application
     */
    fun submitFinalApplication(applicationId: String?): WalletApiResult {
        val request = sypi.createRequest("prequal_final")

        request.setFsAuth(false)
        request.addFingerprint()
        request.addBodyString("application_id", applicationId)

        if (Analytics.getInstance().isMockFinal) {
            request.addParam("mock", "default")
        }

        return WalletApiResult.buildResponse(request)
    }

    /**
     * Init prequal application
     */
    fun requestPrequalInit(applyData: ApplyFormData): PrequalInitResponse {
        val request = sypi.createRequest("prequal_init")

        request.addFingerprint()
        request.setFsAuth(false)

        request.addBodyElement("user_data", toPersonalJson(applyData))
        request.addBodyElement("sdp", toMembershipJson(applyData))

        if (Analytics.getInstance().isMockInit) {
            request.addParam("mock", "default")
        }

        // The two checks are independent, so with both flags on, addParam is called for mock with
        // default and then with otp.
        if (Analytics.getInstance().isMockOtp) {
            request.addParam("mock", "otp")
        }

        val apiResponse = WalletApiResult.buildResponse(request)
        var response = PrequalInitResponse()
        // If parsing throws, the empty PrequalInitResponse is returned with parsingError set and
        // syfResponse not assigned, so callers should check parsingError.
        try {
            response = Gson().fromJson(apiResponse.getRawJson(), PrequalInitResponse::class.java)
            response.syfResponse = apiResponse
        } catch (ex: Exception) {
            response.parsingError =
                "Couldn't parse \"prequal_init\" response. Error: $ex"
        }

        return response
    }
}
