/*
 * Helpers on the outfit models. One set finds the anchor item whose remoteId equals the parent's
 * primaryRemoteId. Another wraps an item's affiliate link in a map under "page_url". A third
 * hashes a string to hex MD5. The Outfit and OutfitBundle extra-info helpers go through the anchor
 * lookup, so they return an empty map when no item matches or the link is null.
 */
package com.melrifen.styliticsdata.util

import com.melrifen.styliticsdata.model.Outfit
import com.melrifen.styliticsdata.model.OutfitBundle
import com.melrifen.styliticsdata.model.OutfitBundleItem
import com.melrifen.styliticsdata.model.OutfitItem
import java.security.MessageDigest

internal val Outfit.extraInfo: Map<String, Any>
    get() {
        val extraInfoData = mutableMapOf<String, Any>()

        val anchorItem: OutfitItem? = anchorItem

        if (anchorItem?.affiliateLink != null) {
            extraInfoData["page_url"] = anchorItem.affiliateLink!!
        }
        return extraInfoData
    }

internal val Outfit.anchorItem: OutfitItem?
    get() {
        items?.let {
            for (outfitItem in it) {
                // Returns the first item in list order that matches; later matches are ignored,
                // and a null items list gives null.
                if (primaryRemoteId == outfitItem.remoteId) {
                    return outfitItem
                }
            }
        }
        return null
    }

fun OutfitBundle.getExtraInfo(): Map<String, Any> {
    val extraInfoData = mutableMapOf<String, Any>()

    val anchorItem: OutfitBundleItem? = this.anchorItem

    if (anchorItem?.affiliateLink != null) {
        extraInfoData["page_url"] = anchorItem.affiliateLink!!
    }
    return extraInfoData
}

/**
 * Reads the item's own link directly, with no anchor lookup.
 */
fun OutfitBundleItem.getExtraInfo(): Map<String, Any> {
    val extraInfoData = mutableMapOf<String, Any>()

    if (affiliateLink != null) {
        extraInfoData["page_url"] = affiliateLink!!
    }
    return extraInfoData
}

internal val OutfitBundle.anchorItem: OutfitBundleItem?
    get() {
        items?.let {
            for (outfitItem in it) {
                if (primaryRemoteId == outfitItem.remoteId) {
                    return outfitItem
                }
            }
        }
        return null
    }

internal fun String.toEncryptedValue(): String {
    // The digest's 16 bytes each become two lowercase hex digits, so the result is always 32
    // characters; a negative byte such as -1 is formatted as its unsigned value, "ff".
    return MessageDigest
        .getInstance("MD5")
        .digest(toByteArray())
        .joinToString("") {
            "%02x".format(it)
        }
}
