// Stand-in for the product reviews SDK's conversations client and its server (not to be had here):
// a review submitted is checked and stored under its product; a reviews request lists that
// product's reviews in the order, and the page, asked for. Answers come on the main thread.
package com.valdelio.bvandroidsdk

import android.os.Handler
import android.os.Looper
import java.util.Date
import java.util.UUID

enum class Action { Submit }

enum class SortOrder { ASC, DESC }

class ReviewOptions {
    enum class Sort(internal val comparator: Comparator<Review>) { SubmissionTime(compareBy { it.submissionDate }) }
}

open class BazaarException(message: String) : Exception(message)

class SubmissionError(val message: String)

class ConversationsSubmissionException(val fieldErrors: List<SubmissionError>, val errors: List<SubmissionError>) :
    BazaarException((fieldErrors + errors).joinToString { it.message })

interface ConversationsCallback<T> {
    fun onSuccess(response: T)
    fun onFailure(exception: BazaarException)
}

interface ConversationsSubmissionCallback<T> {
    fun onSuccess(response: T)
    fun onFailure(exception: ConversationsSubmissionException)
}

class Photo(val content: Content?) {
    class Content(val normalUrl: String?)
}

class Review internal constructor(
    val id: String, val title: String?, val reviewText: String?, val rating: Int, val ratingRange: String,
    val userId: String?, val userNickname: String?, val submissionDate: Date, val photos: List<Photo>
)

class ReviewResponse internal constructor(val results: List<Review>)

class ReviewSubmissionResponse internal constructor(val review: Review)

class ReviewsRequest private constructor(
    val productId: String, val limit: Int, val offset: Int, val sort: ReviewOptions.Sort?, val order: SortOrder
) {
    class Builder(private val productId: String, private val limit: Int, private val offset: Int) {
        private var sort: ReviewOptions.Sort? = null
        private var order = SortOrder.ASC

        fun addSort(sort: ReviewOptions.Sort, order: SortOrder) = apply { this.sort = sort; this.order = order }
        fun build() = ReviewsRequest(productId, limit, offset, sort, order)
    }
}

class ReviewSubmissionRequest private constructor(
    val productId: String, val rating: Int, val title: String?, val reviewText: String?, val userId: String?,
    val userNickname: String?, val agreedToTermsAndConditions: Boolean
) {
    class Builder(action: Action, private val productId: String) {
        private var rating = 0
        private var title: String? = null
        private var reviewText: String? = null
        private var userId: String? = null
        private var userNickname: String? = null
        private var agreedToTermsAndConditions = false

        fun rating(rating: Int) = apply { this.rating = rating }
        fun title(title: String?) = apply { this.title = title }
        fun reviewText(reviewText: String?) = apply { this.reviewText = reviewText }
        fun userId(userId: String?) = apply { this.userId = userId }
        fun userNickname(userNickname: String?) = apply { this.userNickname = userNickname }
        fun agreedToTermsAndConditions(agreed: Boolean) = apply { agreedToTermsAndConditions = agreed }
        fun build() = ReviewSubmissionRequest(productId, rating, title, reviewText, userId, userNickname, agreedToTermsAndConditions)
    }
}

class BVConversationsClient private constructor(private val sdk: BVSDK) {
    class Builder(private val sdk: BVSDK) {
        fun build() = BVConversationsClient(sdk)
    }

    class DisplayCall internal constructor(private val load: () -> ReviewResponse) {
        fun loadAsync(callback: ConversationsCallback<ReviewResponse>) {
            Handler(Looper.getMainLooper()).post { callback.onSuccess(load()) }
        }
    }

    class SubmissionCall internal constructor(private val submit: () -> ReviewSubmissionResponse) {
        fun loadAsync(callback: ConversationsSubmissionCallback<ReviewSubmissionResponse>) {
            Handler(Looper.getMainLooper()).post {
                val response = try { submit() } catch (e: ConversationsSubmissionException) { return@post callback.onFailure(e) }
                callback.onSuccess(response)
            }
        }
    }

    fun prepareCall(request: ReviewsRequest) = DisplayCall {
        val reviews = sdk.reviews[request.productId].orEmpty()
        val sorted = request.sort?.let { reviews.sortedWith(it.comparator) } ?: reviews
        // Reversing the whole list keeps the later of two reviews with the same time first.
        val ordered = if (request.order == SortOrder.DESC) sorted.reversed() else sorted
        ReviewResponse(ordered.drop(request.offset).take(request.limit))
    }

    fun prepareCall(request: ReviewSubmissionRequest) = SubmissionCall {
        val fieldErrors = listOfNotNull(
            "title is required".takeIf { request.title.isNullOrBlank() },
            "reviewText is required".takeIf { request.reviewText.isNullOrBlank() },
            "rating must be from 1 to 5".takeIf { request.rating !in 1..5 },
            "userNickname is required".takeIf { request.userNickname.isNullOrBlank() }
        ).map { SubmissionError(it) }
        if (fieldErrors.isNotEmpty()) throw ConversationsSubmissionException(fieldErrors, emptyList())
        val review = Review(
            UUID.randomUUID().toString(), request.title, request.reviewText, request.rating, "5",
            request.userId, request.userNickname, Date(), emptyList()
        )
        sdk.reviews.getOrPut(request.productId) { mutableListOf() }.add(review)
        ReviewSubmissionResponse(review)
    }
}
