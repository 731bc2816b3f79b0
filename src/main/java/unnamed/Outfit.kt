/*
 * Holds a Serializable copy of the model Outfit and converts in both directions. The secondary
 * constructor reads each field from a model instance, and toOutfit builds a new model instance
 * from this one. Items are converted one element at a time through OutfitItem in both directions.
 * Every other field, including the lists and maps, is passed across as it is.
 */
package unnamed

import java.io.Serializable

/**
 * requestId is the only non-nullable property, so every copy must carry one, while any other field
 * may be null.
 */
data class Outfit(
    val accountId: Int?,
    val accountUsername: String?,
    val baseImageUrl: String?,
    val coverImageUrl: String?,
    val id: Int?,
    val imageUrl: String?,
    val impressionId: String?,
    val items: List<OutfitItem>?,
    val largeImageUrl: String?,
    val relativeBoost: String?,
    val label: String?,
    val lookbookImageUrl: String?,
    val primaryRemoteId: String?,
    val primaryMelrifenItemId: Int?,
    val sessionId: String?,
    val tags: List<String?>?,
    val transparentImageUrl: String?,
    val updatedAt: String?,
    val username: String?,
    val versionId: Int?,
    val onModelImage: Boolean?,
    val outfitSortCompare: Map<String, Any?>?,
    val imageUpdatedAt: String?,
    val primaryRequestedId: String?,
    val traits: List<Map<String, Any?>?>?,
    val requestId: String
) : Serializable {
    /**
     * A null items list stays null through the safe call, and an empty one maps to an empty list.
     * This code does not copy tags, traits or outfitSortCompare, so both objects hold the same
     * instances.
     */
    constructor(other: com.melrifen.styliticsdata.model.Outfit) :
            this(
                other.accountId,
                other.accountUsername,
                other.baseImageUrl,
                other.coverImageUrl,
                other.id,
                other.imageUrl,
                other.impressionId,
                other.items?.map { OutfitItem(it) },
                other.largeImageUrl,
                other.relativeBoost,
                other.label,
                other.lookbookImageUrl,
                other.primaryRemoteId,
                other.primaryMelrifenItemId,
                other.sessionId,
                other.tags,
                other.transparentImageUrl,
                other.updatedAt,
                other.username,
                other.versionId,
                other.onModelImage,
                other.outfitSortCompare,
                other.imageUpdatedAt,
                other.primaryRequestedId,
                other.traits,
                other.requestId
            )

    /**
     * The casts only narrow the element types to fit the model's parameters. Because of generic
     * erasure, no element is checked at this point, and the same list and map objects are passed
     * on.
     */
    fun toOutfit(): com.melrifen.styliticsdata.model.Outfit =
        com.melrifen.styliticsdata.model.Outfit(
            accountId,
            accountUsername,
            baseImageUrl,
            coverImageUrl,
            id,
            imageUrl,
            impressionId,
            items?.map { it.toOutfitItem() },
            largeImageUrl,
            relativeBoost,
            label,
            lookbookImageUrl,
            primaryRemoteId,
            primaryMelrifenItemId,
            sessionId,
            tags as List<String>?,
            transparentImageUrl,
            updatedAt,
            username,
            versionId,
            onModelImage,
            outfitSortCompare as Map<String, Any>?,
            imageUpdatedAt,
            primaryRequestedId,
            traits as List<Map<String, Any>>?,
            requestId
        )
}
