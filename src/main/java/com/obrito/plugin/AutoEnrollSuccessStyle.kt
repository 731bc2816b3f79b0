package com.obrito.plugin

/**
 * Style labels for the auto-enroll success screen. Each label is resolved once, at construction,
 * rather than on every property read.
 */
class AutoEnrollSuccessStyle(ss: ConfigManager2) {

    val styleService = ss
    private val titleRef = getRef(ss, "title")
    private val descriptionRef = getRef(ss, "description")
    private val disclaimer1Ref = getRef(ss, "disclaimer1")
    private val disclaimer2Ref = getRef(ss, "disclaimer2")
    private val disclaimer3Ref = getRef(ss, "disclaimer3")
    private val doneButtonRef = getRef(ss, "doneButton")
    private val palette = ss.palette

    val description: LabelBinding
        get() = descriptionRef

    val disclaimer1: LabelBinding
        get() = disclaimer1Ref

    val disclaimer2: LabelBinding
        get() = disclaimer2Ref

    val disclaimer3: LabelBinding
        get() = disclaimer3Ref

    val doneButton: LabelBinding
        get() = doneButtonRef

    val title: LabelBinding
        get() = titleRef

    companion object {
        /**
         * Every key is looked up under the "shopPoints" then "autoEnrollSuccess" path of the
         * config.
         */
        fun getRef(ss: ConfigManager2, key: String): LabelBinding =
                ss.getRef("shopPoints", "autoEnrollSuccess", key)
    }

}
