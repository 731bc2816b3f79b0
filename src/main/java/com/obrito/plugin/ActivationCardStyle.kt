package com.obrito.plugin

class ActivationCardStyle(ss: ConfigManager2) {

  val styleService: ConfigManager2 = ss

  companion object Factory {
    /**
     * Every label in this class resolves under shopPoints, autoEnrollConfirmation; callers pass
     * only the final key.
     */
    fun getRef(ss: ConfigManager2, key: String): LabelBinding {
      return ss.getRef("shopPoints", "autoEnrollConfirmation", key)
    }
  }

  val cardText1: LabelBinding = getRef(ss, "cardText1")
  val cardText2: LabelBinding = getRef(ss, "cardText2")
  val cardText3: LabelBinding = getRef(ss, "cardText3")
  val exampleTitle: LabelBinding = getRef(ss, "exampleTitle")
  val exampleSubtitle: LabelBinding = getRef(ss, "exampleSubtitle")

  val exampleText1: LabelBinding = getRef(ss, "exampleText1")
  val exampleText2: LabelBinding = getRef(ss, "exampleText2")
  val exampleText3: LabelBinding = getRef(ss, "exampleText3")

  val enrollButton: LabelBinding = getRef(ss, "enrollButton")
  val cancelButton: LabelBinding = getRef(ss, "cancelButton")

  /**
   * Palette is read once, when this style is built.
   */
  val palette: ColorPalette = ss.palette
}
