/*
 * Fetches one site's configuration with a JSON GET request and turns the reply into a
 * SiteConfiguration. The request goes through the VolleyRequester, which uses
 * SiteConfigurationResponseModel's deserializer and forwards its log messages to Logger.
 * loadSynchronous throws when no model comes back or the conversion fails. tryLoadSynchronous
 * calls it and returns null instead.
 */
package com.garnora.granifysdk.requests.granify.config

import com.garnora.granifysdk.config.SiteConfiguration
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.requests.JsonGetRequestDetails
import com.garnora.granifysdk.requests.JsonRequestDetails
import com.garnora.granifysdk.requests.VolleyRequester

class SiteConfigurationRequester(private val siteId: SiteIdentifier, private val configHost: String, private val volleyRequester: VolleyRequester) {

    /**
     * Catches every Exception, including the one loadSynchronous throws itself, so callers only
     * learn that loading failed, not why.
     */
    fun tryLoadSynchronous(): SiteConfiguration? {
        return try {
            loadSynchronous()
        } catch (_: Exception) {
            return null
        }
    }

    fun loadSynchronous(): SiteConfiguration {
        val configurationResponseModel = makeSynchronousRequest()
        configurationResponseModel?.let {
            SiteConfiguration.fromResponseModel(it)?.let { configuration ->
                return configuration
            }
        }

        // Reached when the requester returned null or SiteConfiguration.fromResponseModel returned
        // null for the model.
        throw Exception("Failed to load configuration for site ${siteId.identifier}")
    }

    private fun makeSynchronousRequest(): SiteConfigurationResponseModel? {
        val deserializer = SiteConfigurationResponseModel.ConfigurationResponseDeserializer()

        return volleyRequester.sendRequest(requestDetails(), deserializer) { message, level ->
            Logger.write(message, level)
        }
    }

    private fun requestDetails(): JsonRequestDetails {
        val url = buildUrl(siteId)
        return JsonGetRequestDetails(url)
    }

    private fun buildUrl(siteId: SiteIdentifier): String {
        return "$configHost/api/config/${siteId.identifier}"
    }
}
