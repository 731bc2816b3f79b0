/*
 * Lists page categories, each with a lowercase description that page URLs use and a
 * case-insensitive lookup turns back into the type.
 */
package com.garnora.granifysdk.models

import kotlinx.serialization.Serializable

@Serializable
enum class PageType(val description: String) {
    HOME("home"),
    PRODUCT("product"),
    COLLECTION("collection"),
    SEARCH("search"),
    BLOG("blog"),
    CART("cart"),
    CHECKOUT("checkout"),
    FLIGHTS("flights"),
    ACCOUNT("account"),
    LOGIN("login"),
    INFO("info"),
    GUIDE("guide"),
    VIDEO("video"),
    OTHER("other"),
    RECEIPT("receipt"),
    WISHLIST("wishlist");

    companion object {
        /**
         * Scans types in declaration order, so "Cart" returns CART; an unknown or empty
         * description returns null.
         */
        internal fun fromString(description: String): PageType? {
            for (type in PageType.values()) {
                if (type.description.equals(description, ignoreCase = true)) {
                    return type
                }
            }

            return null
        }
    }
}
