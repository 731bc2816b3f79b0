package com.obrito.plugin

/**
 * Resolves each label once, when the object is built, under the shopPoints/redeemConfirmation
 * path. The keys must match the config entries.
 */
internal class RedeemConfirmationRefs(ss: ConfigManager2) {

    internal companion object Factory {

        fun createRef(ss: ConfigManager2,
                      key: String
        ): LabelBinding {
            return ss.getRef("shopPoints", "redeemConfirmation", key)
        }
    }

    /**
     * Exposes the style service so callers can look up more than these fixed labels.
     */
    val styleService = ss

    val screenTitle: LabelBinding = createRef(ss, "screenTitle")
    val cardTitle: LabelBinding = createRef(ss, "cardTitle")
    val amount: LabelBinding = createRef(ss, "amount")
    val disclaimer1: LabelBinding = createRef(ss, "disclaimer1")
    val disclaimer2: LabelBinding = createRef(ss, "disclaimer2")
    val disclaimer3: LabelBinding = createRef(ss, "disclaimer3")
    val confirmButton: LabelBinding = createRef(ss, "confirmButton")
    val cancelButton: LabelBinding = createRef(ss, "cancelButton")
    val palette = ss.palette

}
