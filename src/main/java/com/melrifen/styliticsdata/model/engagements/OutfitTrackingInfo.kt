/*
 * Holds one outfit's engagement tracking fields and turns them into a request map. An Outfit
 * supplies id, label, relative boost and version id. A bundle supplies id and context type, and
 * can reuse its own id as the context item id. Both constructors set the image type only for VIEW
 * events, and trackingData drops each null field except position, which is always present.
 */
package com.melrifen.styliticsdata.model.engagements

import com.melrifen.styliticsdata.model.Outfit
import com.melrifen.styliticsdata.model.OutfitBundle
import com.melrifen.styliticsdata.tracking.engagements.Event
import com.melrifen.styliticsdata.tracking.engagements.ItemImageType

class OutfitTrackingInfo private constructor(
    private val id: Int? = null,
    private val sortLabel: String? = null,
    private val relativeBoost: String? = null,
    private val versionId: Int? = null,
    private val position: Int,
    private val contextType: String? = null,
    private val contextItemIds: Int? = null,
    private val itemImageType: String? = null,
) {

    /**
     * Create outfitTrackingInfo from [Outfit]
     */
    constructor(event: Event, outfit: Outfit, position: Int) : this(
        id = outfit.id,
        sortLabel = outfit.label,
        relativeBoost = outfit.relativeBoost,
        versionId = outfit.versionId,
        position = position,
        itemImageType = if (event == Event.VIEW) ItemImageType.LAYDOWN.value else null,
    )

    /**
     * Create outfitTrackingInfo from [OutfitBundle]
     */
    constructor(
        event: Event,
        outfitBundle: OutfitBundle,
        position: Int,
        needContextId: Boolean = false,
    ) : this(
        id = outfitBundle.id,
        position = position,
        contextType = outfitBundle.contextType?.value,
        itemImageType = if (event == Event.VIEW) ItemImageType.LAYDOWN.value else null,
        contextItemIds = if (needContextId) outfitBundle.id else null,
    )

    /**
     * Get the tracking data as a Map with non-null values
     */
    fun trackingData(): Map<String, Any> {
        return buildMap {
            id?.let { put("outfit_id", it) }
            sortLabel?.let { put("sort_label", sortLabel) }
            relativeBoost?.let { put("relative_boost", relativeBoost) }
            versionId?.let { put("outfit_version_id", versionId) }
            // Position is non-nullable, so outfit_position is the one key that every map contains.
            put("outfit_position", position)
            contextType?.let { put("context_type", contextType) }
            // Sent as a one-element list: a bundle with id 5 built with needContextId true yields
            // outfit_id 5 and context_item_ids [5].
            contextItemIds?.let { put("context_item_ids", listOf(contextItemIds)) }
            itemImageType?.let { put("item_image_type", it) }
        }
    }
}
