/*
 * Match-request mutation that sets the request's wish list from the captured name and items.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.models.WishList
import com.garnora.granifysdk.models.WishListItem
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel

internal class WishListAction(
        private val name: String,
        private val contents: List<WishListItem>
) : (MatchRequestModel) -> Unit {
    override fun invoke(it: MatchRequestModel) {
        // This replaces any wish list already on the request rather than merging with it.
        it.wishList = WishList(name, contents)
    }
}
