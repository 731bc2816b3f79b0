package com.melrifen.styliticsdata.model

/**
 * The replacement items of each requested item, keyed by that item's id.
 */
class ReplacementItems(
    val items: Map<String, List<ReplacementItem>>
)
