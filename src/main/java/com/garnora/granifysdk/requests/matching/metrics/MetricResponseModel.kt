/*
 * A metrics response with no fields; its deserializer ignores the JSON and returns a fresh empty
 * instance.
 */
package com.garnora.granifysdk.requests.matching.metrics

import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

internal class MetricResponseModel {
	class MetricResponseDeserializer : Deserializer<MetricResponseModel> {
		override fun toModel(json: JSONObject): MetricResponseModel {
			return MetricResponseModel()
		}
	}
}
