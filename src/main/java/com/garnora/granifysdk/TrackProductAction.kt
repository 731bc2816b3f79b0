/*
 * Records a product view by setting the carter on the current page and adding the products to the
 * session's tracked products.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.models.Carter
import com.garnora.granifysdk.models.Product
import com.garnora.granifysdk.state.SessionInfo
import com.garnora.granifysdk.state.State

internal class TrackProductAction(
        private val carter: Carter,
        private val products: List<Product>
) : (State.Accessor, SessionInfo) -> Unit {
    override fun invoke(runSyncedWithSession: State.Accessor, session: SessionInfo) {
        // With no current page the carter is dropped, but the products are still added to the
        // session.
        runSyncedWithSession.page?.carter = carter
        session.trackedProducts.add(products)
    }
}
