/*
 * Builds a plain GET request for a click-through URL with the SDK user agent from Utils, and
 * returns whatever executeNetworkRequest yields for it as a DEEPLINK request, possibly null.
 */
package com.solsario.inked.network.api

import android.content.Context
import com.solsario.inked.utils.Utils
import okhttp3.Request

class MILinkResolver {

    private fun fetchClickThroughRequest(
        context: Context,
        baseUrl: String,
    ): Request {
        val userAgent = Utils.movableUserAgent(context)
        return Request.Builder()
            .url(baseUrl)
            .header("User-Agent", userAgent)
            .build()
    }

    suspend fun fetchClickThrough(
        baseUrl: String,
        context: Context,
    ): String? {
        return fetchClickThroughRequest(context, baseUrl)
            .let { executeNetworkRequest(it, RequestType.DEEPLINK)}
    }
}
