// Stand-in for the EvreRen bot-defence SDK (a service, not served here): signs requests with a
// per-install device token, and reads a response for the challenge the service would raise.
package com.evreren.mobile_sdk

import org.json.JSONObject
import java.util.UUID

enum class EvreRenChallengeResult { SOLVED }

object EvreRen {
    private val deviceToken = UUID.randomUUID().toString()

    fun headersForURLRequest(url: String?): Map<String, String> =
        mapOf("X-EvreRen-Token" to deviceToken, "X-EvreRen-Url" to (url ?: ""))

    /** True when the response is a challenge; the callback then gets its outcome. */
    fun handleResponse(response: String, activity: Any?, callback: (EvreRenChallengeResult) -> Unit): Any {
        runCatching { JSONObject(response).optJSONObject("challenge") }.getOrNull() ?: return false
        callback(EvreRenChallengeResult.SOLVED)
        return true
    }
}
