/*
 * Supplies the forgot-credentials menu to BottomMenuDialogFragment: the title comes from
 * dialogTitle, which starts null, and each read of menuItems rebuilds both entries with labels
 * from the login section of the style service, tagged with the lookup and reset ids.
 */
package com.obrito.plugin

/**
 * Bottom menu with two items: user ID lookup and password reset.
 */
class ForgotCredentialsDialog : BottomMenuDialogFragment() {

    private var dialogTitle: String? = null

    override val analyticsName = "forgot user id or password alert"

    override val title: String? get() = dialogTitle

    override val menuItems: List<BottomMenu.BottomMenuItem> get() {
        val styleService = sypi.styleService
        return listOf(
            BottomMenu.BottomMenuItem(
                R.id.bottomMenuLookupUserid,
                styleService.getRef("login", "userIdLookupButton").value
            ),
            BottomMenu.BottomMenuItem(
                R.id.bottomMenuPasswordReset,
                styleService.getRef("login", "resetPasswordButton").value
            )
        )
    }
}
