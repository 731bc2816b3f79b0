/*
 * Collects the content items for the points redemption success screen from the
 * shopPoints/redeemSuccess path, plus the palette. Each item is read once, when the object is
 * built.
 */
package com.obrito.plugin

class PointsRedeemSuccessStyle(ss: ConfigManager2) {

  val styleService: ConfigManager2 = ss

  companion object Factory {
    fun getRef(ss: ConfigManager2, key: String): ContentItem {
      return ss.getRef("shopPoints", "redeemSuccess", key)
    }
  }

  val screenTitle: ContentItem = getRef(ss, "screenTitle")
  val title: ContentItem = getRef(ss, "title")
  val amount: ContentItem = getRef(ss, "amount")
  val description: ContentItem = getRef(ss, "description")

  /**
   * The three disclaimers come from the redeemConfirmation screen rather than redeemSuccess, so
   * they call the manager directly instead of using getRef.
   */
  val disclaimer1: ContentItem = ss.getRef("shopPoints", "redeemConfirmation", "disclaimer1")
  val disclaimer2: ContentItem = ss.getRef("shopPoints", "redeemConfirmation", "disclaimer2")
  val disclaimer3: ContentItem = ss.getRef("shopPoints", "redeemConfirmation", "disclaimer3")

  val doneButton: ContentItem = getRef(ss, "doneButton")

  val palette: FormStyle = ss.palette
}
