/*
 * Collects everything the card-activation screen reads from the given ConfigManager2: its text
 * content, its form style and its validation limits. The product name is looked up by account
 * type. Content items come from the "activateCard"/"postLogin" section, and CVV and income limits
 * come from business rules under "validation". Every value is read once, at construction.
 */
package com.obrito.plugin

class ActivateCardStyleConfig(
    style: ConfigManager2,
    accountType: String,
) {
    val productName: String = style.findProductName(accountType)
    val productStyle: FormStyle = style.styles
    val headerRef: ContentItem = style.getContent("activateCard", "postLogin", "header")
    val subtitleRef: ContentItem = style.getContent("activateCard", "postLogin", "subtitle")
    val textFieldPlaceholderRef: ContentItem = style.getContent("activateCard", "postLogin", "textFieldPlaceholder")
    val textFieldHelpTextRef: ContentItem = style.getContent("activateCard", "postLogin", "textFieldHelpText")
    val cvvErrorRef: ContentItem = style.getContent("activateCard", "postLogin", "cvvError")
    val cvvMaxCharacters = style.businessRules.findInt("validation", "cvv", "maxCharacters")
    /**
     * The pattern is kept as a raw String; it is not compiled here.
     */
    val cvvRegex: String = style.businessRules.findString("validation", "cvv", "regex")

    val incomeTextFieldPlaceholderRef: ContentItem = style.getContent("activateCard", "postLogin", "incomeTextFieldPlaceholder")
    val incomeErrorRef: ContentItem = style.getContent("activateCard", "postLogin", "incomeError")
    val incomeMaxCharacters = style.businessRules.findInt("validation", "income", "maxCharacters")
    val incomeDisclaimerRef: ContentItem = style.getContent("activateCard", "postLogin", "incomeDisclaimer")
    val buttonRef: ContentItem = style.getContent("activateCard", "postLogin", "button")
}
