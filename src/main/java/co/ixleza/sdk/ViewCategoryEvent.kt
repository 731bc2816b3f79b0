/*
 * Describes a non-blocking "view category" event. Its attributes are the category's item ids
 * joined by ", " (for example, "a, b"), the URL text and, when present, the title.
 */
package co.ixleza.sdk

import java.util.HashMap

internal class ViewCategoryEvent(private val category: ProductCategory) : Event2 {
    override fun getAttributes(): HashMap<String, String> =
        hashMapOf<String, String>().also { attributes ->
            attributes["items:ids"] = category.itemIds.joinToString(separator = ", ")
            attributes["page:url"] = category.url.toString()
            category.title?.let { t -> attributes["page:title"] = t }
        }

    override fun name(): String = "view category"

    override fun isBlocking(): Boolean = false
}
