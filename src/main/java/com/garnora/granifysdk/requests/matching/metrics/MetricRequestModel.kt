/*
 * Bundles continuous and session metrics with the shopper uuid and site identifiers, which are
 * copied from shared state at construction, so MetricRequestModelSerializer can encode them as one
 * request body.
 */
package com.garnora.granifysdk.requests.matching.metrics

import com.garnora.granifysdk.metrics.Metric
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.requests.RequestEncoder
import com.garnora.granifysdk.requests.matching.metrics.serializers.MetricRequestModelSerializer
import com.garnora.granifysdk.state.State
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import org.json.JSONObject

@Serializable(with = MetricRequestModelSerializer::class)
internal class MetricRequestModel(
	private val state: State,
	val continuousMetrics: Collection<Metric>,
	val sessionMetrics: Collection<Metric>) {

	lateinit var uuid: String
	lateinit var siteId: SiteIdentifier
	var childSiteId: SiteIdentifier? = null

	init {
		state.runSynced {
			siteId = it.siteId
			childSiteId = it.childSiteId
			uuid = it.shopper.uuid
		}
	}

	/**
	 * Encodes through the class's custom serializer into a JSON string, then parses that string
	 * into a JSONObject.
	 */
	fun toJSONObject(): JSONObject = JSONObject(RequestEncoder().format.encodeToString(this))
}
