/*
 * Names the kinds of content an engagement can concern, and maps each kind to the subject string
 * used in tracking.
 */
package com.melrifen.styliticsdata.tracking.engagements

internal sealed class ContentType {
    object Outfit: ContentType()
    object OutfitItem: ContentType()

    object ShopTheSet: ContentType()
    object StyledForYou: ContentType()
    object StyledForYouIItem: ContentType()
    object ShopTheSetItem: ContentType()
    object OutfitLandingPage: ContentType()
    object OutfitLandingPageItem: ContentType()

    object None: ContentType()

    companion object {
        /**
         * The when covers every sealed subclass, so a new subclass will not compile until it gets
         * a branch. For example, ShopTheSetItem maps to the item subject, while ShopTheSet maps to
         * the set subject.
         */
        fun subject(contentType: ContentType): String {
            return when (contentType) {
                is Outfit, StyledForYou, OutfitLandingPage -> Subject.OUTFIT.value
                OutfitItem, StyledForYouIItem, ShopTheSetItem, OutfitLandingPageItem -> Subject.ITEM.value
                ShopTheSet -> Subject.SET.value
                None -> Subject.WIDGET.value
            }
        }
    }
}
