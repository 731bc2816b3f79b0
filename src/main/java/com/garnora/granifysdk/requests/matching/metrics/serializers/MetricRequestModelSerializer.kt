/*
 * Serializes a MetricRequestModel by copying its fields into a private surrogate whose serial
 * names give the short wire keys, prefixing every metric key and keeping only its count. The
 * descriptor comes from the surrogate, so the declared shape matches what serialize writes.
 */
package com.garnora.granifysdk.requests.matching.metrics.serializers

import com.garnora.granifysdk.metrics.MetricQueueSerialData
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.requests.matching.metrics.MetricRequestModel
import com.garnora.granifysdk.serializers.SerializerOnly
import com.garnora.granifysdk.serializers.SiteIdentifierSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

internal class MetricRequestModelSerializer : SerializerOnly<MetricRequestModel> {
	@Serializable
	private data class MetricRequestModelSurrogate(
		val uuid: String,
		@SerialName("sid")
		@Serializable(with = SiteIdentifierSerializer::class)
		val siteId: SiteIdentifier,
		@SerialName("csid")
		@Serializable(with = SiteIdentifierSerializer::class)
		var childSiteId: SiteIdentifier?,
		@SerialName("mt")
		val metricQueue: MetricQueueSerialData
	)

	companion object {
		/**
		 * Prepended verbatim to every metric key, with the placeholder left unsubstituted here, so
		 * a key "clicks" becomes "js.{site_id}.clicks".
		 */
		const val metricPrefix = "js.{site_id}."
	}

	override val descriptor: SerialDescriptor = MetricRequestModelSurrogate.serializer().descriptor

	override fun serialize(encoder: Encoder, value: MetricRequestModel) {
		// Metrics whose prefixed keys collide collapse into one map entry, and the later metric's
		// count wins.
		val continuous = value.continuousMetrics.associateByTo(
			destination = hashMapOf(),
			keySelector = { "$metricPrefix${it.key}" },
			valueTransform = { it.count }
		)

		val session = value.sessionMetrics.associateByTo(
			destination = hashMapOf(),
			keySelector = { "$metricPrefix${it.key}" },
			valueTransform = { it.count }
		)

		val surrogate = MetricRequestModelSurrogate(
			uuid = value.uuid,
			siteId = value.siteId,
			childSiteId = value.childSiteId ?: value.siteId,
			metricQueue = MetricQueueSerialData(continuousMetrics = continuous, sessionMetrics = session)
		)
		encoder.encodeSerializableValue(MetricRequestModelSurrogate.serializer(), surrogate)
	}
}
