package com.melrifen.styliticsdata.model.engagements

/**
 * Holds no state, so all instances are interchangeable.
 */
class ShopTheSetItemsInfo
