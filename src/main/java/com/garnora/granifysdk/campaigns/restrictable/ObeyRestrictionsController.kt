package com.garnora.granifysdk.campaigns.restrictable

import com.garnora.granifysdk.models.RestrictionState

/**
 * Shows only while neither the page nor the shopper is restricted.
 */
class ObeyRestrictionsController : Restrictable {
    override fun canShow(pageRestricted: RestrictionState?, restricted: RestrictionState?): Boolean =
        pageRestricted != RestrictionState.RESTRICTED && restricted != RestrictionState.RESTRICTED
}
