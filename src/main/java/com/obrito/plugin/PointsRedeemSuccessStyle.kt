package com.obrito.plugin

class PointsRedeemSuccessStyle(ss: ConfigManager2) {

  val styleService: ConfigManager2 = ss

  companion object Factory {
    /**
     * Labels resolve under shopPoints, redeemSuccess unless a property names another section.
     */
    fun getRef(ss: ConfigManager2, key: String): LabelBinding {
      return ss.getRef("shopPoints", "redeemSuccess", key)
    }
  }

  val screenTitle: LabelBinding = getRef(ss, "screenTitle")
  val title: LabelBinding = getRef(ss, "title")
  val amount: LabelBinding = getRef(ss, "amount")
  val description: LabelBinding = getRef(ss, "description")

  /**
   * The disclaimers come from redeemConfirmation, so this screen reuses that screen's disclaimer
   * text.
   */
  val disclaimer1: LabelBinding = ss.getRef("shopPoints", "redeemConfirmation", "disclaimer1")
  val disclaimer2: LabelBinding = ss.getRef("shopPoints", "redeemConfirmation", "disclaimer2")
  val disclaimer3: LabelBinding = ss.getRef("shopPoints", "redeemConfirmation", "disclaimer3")

  val doneButton: LabelBinding = getRef(ss, "doneButton")

  val palette: ColorPalette = ss.palette
}
