/*
 * Collects the content items for the lost/stolen confirm-recognized screen from the
 * lostStolen/confirmRecognized path of the config manager, plus its palette. Each item is read
 * once, when the object is built.
 */
package com.obrito.plugin

class LostStolenStyle2(ss: ConfigManager2) {

  val styleService: ConfigManager2 = ss

  companion object Factory {
    fun getRef(ss: ConfigManager2, key: String): ContentItem {
      return ss.getRef("lostStolen", "confirmRecognized", key)
    }
  }

  val title: ContentItem = getRef(ss, "title")
  val description: ContentItem = getRef(ss, "description")
  val customerService: ContentItem = getRef(ss, "customerService")
  val hours: ContentItem = getRef(ss, "hours")
  val contactButton: ContentItem = getRef(ss, "contactButton")
  val footer: ContentItem = getRef(ss, "footer")
  val logoutButton: ContentItem = getRef(ss, "logoutButton")

  val palette: FormStyle = ss.palette
}
