/*
 * An event named "view item" that is not deferred and carries the item id and item group id as the
 * params item:id and item:itemgroupid.
 */
package co.ixleza.sdk

internal class ViewItemEvent(
    private val itemId: String,
    private val itemGroupId: String
) : Event2 {
    override fun toParams(): HashMap<String, String> =
        hashMapOf(
            "item:id" to itemId,
            "item:itemgroupid" to itemGroupId
        )

    override fun name(): String =
        "view item"

    override val isDeferred: Boolean =
        false
}
