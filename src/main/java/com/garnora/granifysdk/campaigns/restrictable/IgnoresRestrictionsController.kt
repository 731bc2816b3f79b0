package com.garnora.granifysdk.campaigns.restrictable

import com.garnora.granifysdk.models.RestrictionState

/**
 * Shows whatever the restriction states are.
 */
class IgnoresRestrictionsController : Restrictable {
    override fun canShow(pageRestricted: RestrictionState?, restricted: RestrictionState?): Boolean = true
}
