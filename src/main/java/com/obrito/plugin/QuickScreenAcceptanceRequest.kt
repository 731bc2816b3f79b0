/*
 * Builds the quick-screen acceptance POST request. The personal and membership JSON are derived
 * from the form data once, at construction, and every built request gets them along with device
 * info and the given acceptance id.
 */
package com.obrito.plugin

class QuickScreenAcceptanceRequest(sypi: PlugInCore, formData: ApplyFormData):
    FormPayloadBuilder(sypi) {

    val userData = toPersonalJson(formData)
    val sdpJsonObject = toMembershipJson(formData)

    fun buildAcceptanceRequest(acceptanceId: String): SyfRequest2 {
        val acceptanceRequest = sypi.newRequest("post_quickscreen_acceptance")
        acceptanceRequest.addDeviceInfo()
        acceptanceRequest.addParam("acceptance_id", acceptanceId)
        acceptanceRequest.addBody("user_data", userData)
        acceptanceRequest.addBody("sdp", sdpJsonObject)
        return acceptanceRequest
    }
}
