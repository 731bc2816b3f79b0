/*
 * Match-request mutation, queued by PageViewAction, that applies SiteStateClearProduct to the
 * request's site state data.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.requests.matching.match.MatchRequestModel

internal object SiteStateRequestAction : (MatchRequestModel) -> Unit {
    override fun invoke(request: MatchRequestModel) {
        request.withSiteStateData(SiteStateClearProduct)
    }
}
