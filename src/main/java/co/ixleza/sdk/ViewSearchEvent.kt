/*
 * An event named "view search" whose params hold the category's item ids, joined with ", ", and
 * its URL. page:title is added only when the title is not null.
 */
package co.ixleza.sdk

internal class ViewSearchEvent(
    private val category: ProductCategory
) : Event2 {
    override fun toParams(): HashMap<String, String> =
        hashMapOf(
            "items:ids" to category.itemIds.joinToString(),
            "page:url" to category.url.toString()
        ).also { params ->
            val title = category.title
            title?.let {
                params["page:title"] = it
            }
        }

    override fun name(): String =
        "view search"

    override val isDeferred: Boolean =
        false
}
