package com.obrito.plugin

/**
 * The base class is built from data; only the acceptance ID and override are added here.
 */
class AcceptanceDetails(val acceptanceId: String, data: ApplyPreFillData) : ApplyPreFillData(data) {

    /**
     * @return true if the acceptanceId is not blank
     */
    fun hasAcceptanceId(): Boolean {
        // Whitespace-only IDs count as absent.
        return acceptanceId.isNotBlank()
    }

    val isPlccProduct: Boolean
        /**
         * @return true if productType is 'plcc' ignoring case, false otherwise
         */
        get() = productType?.lowercase() == "plcc"

    var overrideAcceptanceId: String? = null

}
