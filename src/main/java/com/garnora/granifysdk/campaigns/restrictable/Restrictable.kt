package com.garnora.granifysdk.campaigns.restrictable

import com.garnora.granifysdk.models.RestrictionState

/**
 * Decides whether a campaign may show under the page's and the shopper's restriction states.
 */
interface Restrictable {
    fun canShow(pageRestricted: RestrictionState?, restricted: RestrictionState?): Boolean
}
