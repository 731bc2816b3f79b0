package com.melrifen.styliticsdata.util

import com.melrifen.styliticsdata.model.ReplacementItem
import com.melrifen.styliticsdata.model.ReplacementItems
import com.melrifen.styliticsdata.network.NetworkResponse

internal object ReplacementsUtil {
    /**
     * Wraps the item map of a successful response in ReplacementItems; errors are passed on as they
     * are.
     */
    fun replacements(
        response: NetworkResponse<Map<String, List<ReplacementItem>>>,
        replacementItems: (NetworkResponse<ReplacementItems>) -> Unit
    ) {
        replacementItems(
            when (response) {
                is NetworkResponse.Success -> NetworkResponse.Success(response.body?.let { ReplacementItems(it) }, response.headers)
                is NetworkResponse.ApiError -> NetworkResponse.ApiError(response.headers, response.error)
                is NetworkResponse.NetworkError -> NetworkResponse.NetworkError(response.throwable)
            }
        )
    }
}
