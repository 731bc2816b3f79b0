/*
 * Validates review data once at construction: the init block first rejects the case where every
 * field is null, then requires the rating to lie inside its scale, and require throws
 * IllegalArgumentException on either failure.
 */
package com.garnora.granifysdk.models

import android.util.Range

open class ProductReviews @Throws(IllegalArgumentException::class) constructor(
    val rating: Double?,
    val ratingScale: Range<Double>?,
    val reviewCount: UInt?
) {
    init {
        validateNonNullParameter(rating, ratingScale, reviewCount)
        validateRatingInRange(rating, ratingScale)
    }

    private fun validateRatingInRange(rating: Double?, ratingScale: Range<Double>?) {
        require(isRatingInRange(rating, ratingScale)) {
            "Rating=$rating must be within range=$ratingScale"
        }
    }

    private fun isRatingInRange(rating: Double?, ratingScale: Range<Double>?): Boolean {
        // A null rating, or a null scale (which makes contains yield null), returns false, so the
        // range check passes only when both are set and the scale contains the rating; for example
        // 4.5 in [0.0, 5.0] passes, 5.5 fails.
        rating?.let { rating ->
            val result = ratingScale?.contains(rating)
            if (result == null) return false
            return result
        }

        return false
    }

    private fun validateNonNullParameter(rating: Double?, ratingScale: Range<Double>?, reviewCount: UInt?) {
        require(!isAllParametersNull(rating, ratingScale, reviewCount)) {
            "Rating=$rating, ratingScale=$ratingScale, reviewCount=$reviewCount are all `null`"
        }
    }

    override fun toString(): String =
        "ProductReviews(rating=$rating, ratingScale=$ratingScale, reviewCount=$reviewCount)"

    private fun isAllParametersNull(rating: Double?, ratingScale: Range<Double>?, reviewCount: UInt?): Boolean =
        rating == null && ratingScale == null && reviewCount == null
}
