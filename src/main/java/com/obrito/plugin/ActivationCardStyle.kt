/*
 * Collects the content items for the auto-enroll confirmation card by asking the config manager
 * for each key under the shopPoints/autoEnrollConfirmation path, plus its palette. Every lookup
 * runs once, when the object is built.
 */
package com.obrito.plugin

class ActivationCardStyle(ss: ConfigManager2) {

  val styleService: ConfigManager2 = ss

  companion object Factory {
    /**
     * Fixes the first two path parts, so each property below supplies only its own key.
     */
    fun getRef(ss: ConfigManager2, key: String): ContentItem {
      return ss.getRef("shopPoints", "autoEnrollConfirmation", key)
    }
  }

  val cardText1: ContentItem = getRef(ss, "cardText1")
  val cardText2: ContentItem = getRef(ss, "cardText2")
  val cardText3: ContentItem = getRef(ss, "cardText3")
  val exampleTitle: ContentItem = getRef(ss, "exampleTitle")
  val exampleSubtitle: ContentItem = getRef(ss, "exampleSubtitle")

  val exampleText1: ContentItem = getRef(ss, "exampleText1")
  val exampleText2: ContentItem = getRef(ss, "exampleText2")
  val exampleText3: ContentItem = getRef(ss, "exampleText3")

  val enrollButton: ContentItem = getRef(ss, "enrollButton")
  val cancelButton: ContentItem = getRef(ss, "cancelButton")

  val palette: FormStyle = ss.palette
}
