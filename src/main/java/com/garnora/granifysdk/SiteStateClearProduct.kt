/*
 * Replaces the current product in the site state data with the cleared product; it is applied
 * through SiteStateRequestAction.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.models.CurrentProduct
import com.garnora.granifysdk.models.SiteStateData

internal object SiteStateClearProduct : (SiteStateData) -> Unit {
    override fun invoke(ssd: SiteStateData) {
        ssd.currentProduct = CurrentProduct.clearedProduct()
    }
}
