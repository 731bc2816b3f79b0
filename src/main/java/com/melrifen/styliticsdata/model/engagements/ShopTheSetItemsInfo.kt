package com.melrifen.styliticsdata.model.engagements

/**
 * Holds no state, so all instances are interchangeable.
 */
class ShopTheSetItemsInfo {
    /**
     * It carries no request either: always empty, so no request's tracking info is found for it.
     */
    val requestId: String
        get() = ""
}
