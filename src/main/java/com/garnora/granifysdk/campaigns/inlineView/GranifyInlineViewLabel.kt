/*
 * Describes an inline-view label by name, optionally narrowed by product id and SKU; the nested
 * deserializer builds it from JSON, and matches treats unset fields as wildcards.
 */
package com.garnora.granifysdk.campaigns.inlineView

import com.garnora.granifysdk.serializers.Deserializer
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
data class GranifyInlineViewLabel(val name: String, val productId: String? = null, val sku: String? = null) {

  init {
    // A SKU without a product id is rejected, and this also applies to labels built by the
    // deserializer.
    if (sku != null && productId == null) {
      throw IllegalArgumentException("Invalid GranifyInlineViewLabel, must include productId if sku is present.")
    }
  }

  internal fun matches(otherLabel: GranifyInlineViewLabel): Boolean {
      // The match is not symmetric: (a, null, null) matches (a, p1, s1), but not the reverse.
      return this.name == otherLabel.name &&
          (this.productId == null || this.productId == otherLabel.productId) &&
          (this.sku == null || this.sku == otherLabel.sku)
  }

  class GranifyInlineViewLabelDeserializer : Deserializer<GranifyInlineViewLabel> {
      override fun toModel(json: JSONObject): GranifyInlineViewLabel {
          val name = json.getString("name")
          // Missing, null or non-string values become null.
          val productId = if (json.isNull("product_id")) null else json.get("product_id") as? String
          val sku = if (json.isNull("sku")) null else json.get("sku") as? String

          return GranifyInlineViewLabel(name, productId, sku)
      }
  }
}
