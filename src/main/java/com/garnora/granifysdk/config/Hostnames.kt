package com.garnora.granifysdk.config

/**
 * URL hostname configuration for the SDK
 *
 * This Hostname variable affects the endpoints that are used in network requests on the SDK
 * side.
 */
class Hostnames {
    companion object {
        /**
         * Holds a full URL with the https scheme, not a bare hostname.
         */
        const val SITE_CONFIG = "https://cdn.vendor.example"
    }
}
