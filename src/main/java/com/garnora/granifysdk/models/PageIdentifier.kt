/*
 * Pairs a page type with a path, e.g. PRODUCT and "shoes" gives "/product/shoes".
 */
package com.garnora.granifysdk.models

class PageIdentifier(val pageType: PageType, val path: String) {
    internal val identifyingURL
        get() = "/${pageType.description}/$path"

    override fun toString(): String {
        return "pageType=${pageType.description}, path=$path"
    }
}
