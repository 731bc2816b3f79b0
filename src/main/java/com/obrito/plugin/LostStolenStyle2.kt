package com.obrito.plugin

class LostStolenStyle2(ss: ConfigManager2) {

  val styleService: ConfigManager2 = ss

  companion object Factory {
    fun getRef(ss: ConfigManager2, key: String): LabelBinding {
      return ss.getRef("lostStolen", "confirmRecognized", key)
    }
  }

  val title: LabelBinding = getRef(ss, "title")
  val description: LabelBinding = getRef(ss, "description")
  val customerService: LabelBinding = getRef(ss, "customerService")
  val hours: LabelBinding = getRef(ss, "hours")
  val contactButton: LabelBinding = getRef(ss, "contactButton")
  val footer: LabelBinding = getRef(ss, "footer")
  val logoutButton: LabelBinding = getRef(ss, "logoutButton")

  val palette: ColorPalette = ss.palette
}
