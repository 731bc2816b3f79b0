package com.obrito.plugin

/**
 * Every label here comes from shopPoints/summary/redeemCard and is resolved once, at construction.
 */
internal class RedeemCardRefs(ss: ConfigManager2) {

    internal companion object Factory {

        fun createRef(ss: ConfigManager2,
                      key: String
        ): LabelBinding {
            return ss.getRef("shopPoints", "summary", "redeemCard", key)
        }
    }

    val title: LabelBinding = createRef(ss, "title")
    val subtitle: LabelBinding = createRef(ss, "subtitle")
    val fieldPlaceholder: LabelBinding = createRef(ss, "fieldPlaceholder")
    val fieldDescription: LabelBinding = createRef(ss, "fieldDescription")
    val fieldError: LabelBinding = createRef(ss, "fieldError")
    val redeemButton: LabelBinding = createRef(ss, "redeemButton")
    val autoRedeem: LabelBinding = createRef(ss, "autoRedeem")
    val autoRedeemOn: LabelBinding = createRef(ss, "autoRedeemOn")
    val autoRedeemOff: LabelBinding = createRef(ss, "autoRedeemOff")
    val enrollButton: LabelBinding = createRef(ss, "enrollButton")
    val unenrollButton: LabelBinding = createRef(ss, "unenrollButton")
    val palette = ss.palette

}
