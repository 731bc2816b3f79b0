/*
 * Asks the backend, through a blocking request, whether a payment instrument may be activated, and
 * keeps the raw result in `response` so that `responseModel` can wrap its payload afterwards.
 * isCardActivationAllowed must run first, because reading responseModel earlier touches an
 * uninitialized lateinit property and throws.
 */
package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool

internal class CardActivationService(private val sypi: PlugInCore) {

    lateinit var response: WalletApiResult

    private fun buildActivationAllowedRequest(paymentInstrumentRefId: String): SyfRequest2 {
        val request = sypi.newRequest("card_activation_allowed")
        request.enableProfileId()
        request.addParameter("payment_instrument_reference_id", paymentInstrumentRefId)
        return request
    }

    fun isCardActivationAllowed(paymentInstrumentRefId: String): Boolean {
        val request = buildActivationAllowedRequest(paymentInstrumentRefId)
        response = request.blockAndGetSyfResponse()
        // False unless the status passes isSuccessfulResponse and the payload's "allowed" flag is
        // true; a missing flag counts as false.
        return isSuccessfulResponse(response) && JsonTool.getBoolean(response.response, "allowed", false)
    }

    val responseModel: CardActivationAllowed?
        get() {
            return response.response?.let { CardActivationAllowed(it) }
        }

    private fun isSuccessfulResponse(res: WalletApiResult) =
        res.codeAsInt in 200..300
}
