package com.obrito.plugin

class AddAuthorizedUserTutorial(ss: ConfigManager2) : TutorialPage(ss) {
    private val name = "tutorial add authorized user"
    private val iconResId = R.drawable.sypi_tutorial_card_holder
    private val titleRef: ContentItem = ss.getContent("tutorials", "addAuthorizedUser", "title")
    private val subtitleRef: ContentItem = ss.getContent("tutorials", "addAuthorizedUser", "subtitle")

    /**
     * Header returns the subtitle and footer returns the title. getLayoutId returns a drawable
     * resource id.
     */
    override fun getHeader() = subtitleRef
    override fun getKey() = name
    override fun getFooter() = titleRef
    override fun getLayoutId() = iconResId
}
