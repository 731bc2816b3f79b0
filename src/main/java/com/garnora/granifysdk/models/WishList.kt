/*
 * Serializable named wish list that keeps its items in list order.
 */
package com.garnora.granifysdk.models

import kotlinx.serialization.Serializable

@Serializable
public data class WishList(
    public val listName: String,
    public val items: List<WishListItem>,
)
