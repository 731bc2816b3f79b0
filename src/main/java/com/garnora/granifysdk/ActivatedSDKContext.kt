package com.garnora.granifysdk

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.periodic.MatchQueuer
import com.garnora.granifysdk.periodic.MetricRequestQueuer
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.requests.granify.config.SiteConfigurationRequester
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import com.garnora.granifysdk.requests.matching.offerEvents.OfferEventQueuer
import com.garnora.granifysdk.state.State

/**
 * Context for the SDK after it has been activated.
 *
 * @property state The current SDK state.
 * @property sdkConfiguration The SDK configuration.
 * @property matchRequestMutator The mutator responsible for modifying match request models.
 * @property volleyRequester The [VolleyRequester] responsible for handling network requests.
 * @property matchQueuer The queue for match requests.
 * @property metricRequestQueuer The queue for metric requests.
 * @property siteConfigRequester The [SiteConfigurationRequester] responsible for configuration.
 * @property offerEventQueuer The [OfferEventQueuer] responsible for offerEvents.
 */
internal data class ActivatedSDKContext(
    val state: State,
    val sdkConfiguration: SDKConfiguration,
    val matchRequestMutator: ModelMutator<MatchRequestModel>,
    val volleyRequester: VolleyRequester,
    val matchQueuer: MatchQueuer,
    val metricRequestQueuer: MetricRequestQueuer,
    val siteConfigRequester: SiteConfigurationRequester,
    val offerEventQueuer: OfferEventQueuer
)
