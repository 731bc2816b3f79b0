package com.obrito.plugin

/**
 * Looks up the six content items for the auto-enroll success screen, each under
 * shopPoints/autoEnrollSuccess/<key>, once when the object is built. It then exposes them as
 * read-only properties, so later reads return those same items without a new lookup.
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

    val description: ContentItem
        get() = descriptionRef

    val disclaimer1: ContentItem
        get() = disclaimer1Ref

    val disclaimer2: ContentItem
        get() = disclaimer2Ref

    val disclaimer3: ContentItem
        get() = disclaimer3Ref

    val doneButton: ContentItem
        get() = doneButtonRef

    val title: ContentItem
        get() = titleRef

    companion object {
        /**
         * All lookups share the same two-level prefix, and only the final key differs.
         */
        fun getRef(ss: ConfigManager2, key: String): ContentItem =
                ss.getRef("shopPoints", "autoEnrollSuccess", key)
    }

}
