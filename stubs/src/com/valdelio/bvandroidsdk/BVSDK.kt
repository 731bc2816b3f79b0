// Stand-in for the product reviews SDK (its service is not to be had here): set up once with its
// environment and keys; the reviews submitted through it are kept in memory under their product.
package com.valdelio.bvandroidsdk

import android.app.Application

enum class BazaarEnvironment { PRODUCTION, STAGING }

class BVConfig private constructor(
    val clientId: String?, val apiKeyConversations: String?, val apiKeyCurations: String?, val apiKeyShopperAdvertising: String?
) {
    class Builder {
        private var clientId: String? = null
        private var apiKeyConversations: String? = null
        private var apiKeyCurations: String? = null
        private var apiKeyShopperAdvertising: String? = null

        fun clientId(clientId: String?) = apply { this.clientId = clientId }
        fun apiKeyConversations(key: String?) = apply { apiKeyConversations = key }
        fun apiKeyCurations(key: String?) = apply { apiKeyCurations = key }
        fun apiKeyShopperAdvertising(key: String?) = apply { apiKeyShopperAdvertising = key }
        fun build() = BVConfig(clientId, apiKeyConversations, apiKeyCurations, apiKeyShopperAdvertising)
    }
}

class BVSDK private constructor(val application: Application, val environment: BazaarEnvironment, val config: BVConfig) {
    internal val reviews = mutableMapOf<String, MutableList<Review>>()

    class Builder internal constructor(
        private val application: Application, private val environment: BazaarEnvironment, private val config: BVConfig
    ) {
        fun build() = BVSDK(application, environment, config).also { instance = it }
    }

    companion object {
        private var instance: BVSDK? = null

        @JvmStatic
        fun getInstance(): BVSDK = instance ?: throw IllegalStateException("BVSDK has not been set up")

        @JvmStatic
        fun builderWithConfig(application: Application, environment: BazaarEnvironment, config: BVConfig) =
            Builder(application, environment, config)
    }
}
