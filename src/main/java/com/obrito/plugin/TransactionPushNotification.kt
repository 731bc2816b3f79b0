/*
 * Holds a transaction push's amount, date and merchant. The JSON constructor reads all three as
 * strings, and an amount that is not an integer string, such as "12.50", becomes null.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

data class TransactionPushNotification(val amount: Int?,
                                       val purchaseDate: String,
                                       val merchantName: String) {
  constructor(src: JsonObject) : this(
      JsonTool.getStringOrEmpty(src, "amount").toIntOrNull(),
      JsonTool.getStringOrEmpty(src, "date"),
      JsonTool.getStringOrEmpty(src, "merchant"))
}
