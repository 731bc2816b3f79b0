/*
 * Builds and sends the post_card_activation request from the entered CVV, payment reference, last
 * four digits and optional income. The response is wrapped in ActivationResponse, which turns the
 * raw code and action strings into the flags the screens branch on. The CVV is passed through
 * stateStore.encrypt before it is added as a parameter.
 */
package com.obrito.plugin

class PostCardActivationRequest(private val sypi: PlugInCore,
                                private val cvv: String,
                                private val paymentRefId: String,
                                private val last4: String,
                                private val income: String?) {

    fun buildRequest(): SyfRequest2 {
        val req = sypi.newRequest("post_card_activation")
        req.enableProfileId()
        val encCvv = sypi.stateStore.encrypt(cvv)
        req.addParam("cvv", encCvv)
        // An empty reference ID or last-four string is sent as a null parameter rather than as an
        // empty string.
        req.addParam("reference_id", if (paymentRefId.isEmpty()) null else paymentRefId)
        req.addParam("card_last_4", if (last4.isEmpty()) null else last4)
        // Income is left out entirely when it is null. An empty income string is still added.
        if (income != null) {
            req.addParam("income", income)
        }
        return req
    }

    fun send(): ActivationResponse {
        val req = buildRequest()
        val resp = req.blockAndGetSyfResponse()
        return ActivationResponse(resp)
    }

    /**
     * Holds the code, action and displayed message read once from the result. For example, code
     * "422" with action "display" gives isDisplayError true and isSuccess false, while code "202"
     * gives isSuccess true whatever the action is.
     */
    class ActivationResponse(syfResponse: WalletApiResult) {

        private val code: String = syfResponse.code
        private val action: String = syfResponse.action
        val displayedMessage: String = syfResponse.displayedMessage

        val isEmbed: Boolean
            get() = action == "embed"

        val isDisplayError: Boolean
            get() = action == "display" && code == "422"

        val isSuccess: Boolean
            get() = "200" == code || "202" == code || "204" == code

    }

}
