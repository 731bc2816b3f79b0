/*
 * Builds a "view progress" event from a hotel rental progress. It flattens the options, account,
 * request and details, plus one combined flatten, into a single parameter map on top of a base
 * cart:hasconverted of "0".
 */
package co.ixleza.sdk

import co.ixleza.sdk.rental.progress.HotelRentalProgress

internal class ViewProgressEvent(
    private val progress: HotelRentalProgress
) : Event2 {
    /**
     * All five flattened maps are computed once, when the event is constructed, and not each time
     * toParams is called.
     */
    private val optionParams = ParamFlattener()
        .flatten(progress.options)
    private val accountParams = ParamFlattener()
        .flatten(progress.account)
    private val requestParams = ParamFlattener()
        .flatten(progress.request)
    private val detailsParams = ParamFlattener()
        .flatten(progress.details)
    private val combinedParams = ParamFlattener()
        .flatten(progress.details, progress.account, progress.request, progress.roomsCount)

    private fun buildBaseParams(): HashMap<String, String> {
        val params = hashMapOf("cart:hasconverted" to "0")

        val roomsCount = progress.roomsCount
        // traveler:rooms is added only when roomsCount is set; for example, 2 gives "2".
        if (roomsCount != null) {
            params["traveler:rooms"] = roomsCount.toString()
        }

        return params
    }

    /**
     * Later putAll calls overwrite earlier keys. A key in both detailsParams and combinedParams
     * ends with the combined value, and a flattened map that holds cart:hasconverted or
     * traveler:rooms replaces the base value.
     */
    override fun toParams(): HashMap<String, String> =
        HashMap<String, String>().apply {
            putAll(buildBaseParams())
            putAll(optionParams)
            putAll(accountParams)
            putAll(requestParams)
            putAll(detailsParams)
            putAll(combinedParams)
        }

    override fun name(): String =
        "view progress"

    override val isDeferred: Boolean =
        false
}
