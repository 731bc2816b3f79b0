/*
 * Converts a keyed map of data-layer replacement item lists into serializable app-model lists.
 */
package com.garravel.model

import java.io.Serializable

data class ReplacementItems(
    val items: Map<String, List<ReplacementItem>>
) : Serializable {

    constructor(data: com.melrifen.styliticsdata.model.ReplacementItems) : this(
        items = data.items.mapValues {
            it.value.map { item ->
                ReplacementItem(item)
            }
        }
    )
}
