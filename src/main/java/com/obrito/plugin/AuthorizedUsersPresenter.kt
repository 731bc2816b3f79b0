/*
 * Builds and drives the manage-cardholders screen: createView makes the view, lists the account
 * holder and then each authorized user from the eligibility response, and sends a screen-view
 * metric. The init block computes the membership-style flag once, and that flag steers the footer,
 * name rows, header messages and which metric path runs. Adding a user is handed to
 * AddCardHolderStep; while it runs the navigation icon is cleared, and its completion listener
 * restores the back icon. `view` is lateinit, so every binding helper may run only after
 * createView has assigned it.
 */
package com.obrito.plugin

import android.content.Context

internal open class AuthorizedUsersPresenter(private val sypi: PlugInCore,
                                             private val authUserGetResponse: CardholderEligibility)
    : ViewFactory2, CardBinder, ManageCardHoldersView.ManageCardHoldersListener, ToolbarListener {

    lateinit var view: ManageCardHoldersView
    private val cardholderManager: AddCardHolderStep
    private val showsNewStyle: Boolean

    init {
        val service = sypi.styleService
        showsNewStyle = AuthorizedUserFlow.Factory.isAddAuthorizedUserMembership(service)
        // The verifier gets the style flag and the eligible users from the same response, and is
        // built here so the completion listener can be registered on it in createView.
        cardholderManager = AddCardHolderStep(sypi, EligibilityVerifier(showsNewStyle, authUserGetResponse.eligibleUsers))
    }

    override fun createView(context: Context): ManageCardHoldersView {
        this.view = ManageCardHoldersView(context)
        view.bindFooter(sypi.styleService, showsNewStyle)
        view.listener = this
        cardholderManager.setCompletionListener {
            // Restores the back icon only when this presenter is still the current screen, so a
            // completion that arrives after navigating away leaves the other screen's toolbar
            // alone.
            if (sypi.navigator.currentScreen is AuthorizedUsersPresenter) {
                sypi.navigator.toolbarControl.setBackIcon()
            }
        }
        bindResponse(authUserGetResponse)
        // The new style reports a message chosen from the response, while the old style only
        // reports whether the user limit was reached.
        if (showsNewStyle) {
            bindAddUserState(authUserGetResponse)
        } else {
            onAuthorizedUsersLimitChecked(authUserGetResponse.canAddMoreUsers)
        }
        return view
    }

    override fun onDismiss3() {}

    override fun canDismiss(): Boolean {
        return cardholderManager.isLoading
    }

    override fun isBackEnabled() = true

    override fun onAddRequested() {
        sypi.pluginConfig.newEventWithLabels("manage cardholders", "add a new authorized user", "tap").send()
        // Clearing the icon before submit pairs with bindView, which clears it again if the
        // toolbar is rebound while the step is still loading.
        sypi.navigator.toolbarControl.applyNavigationIcon(null)
        cardholderManager.submit()
    }

    private fun bindAccountName() {
        val account = sypi.loadingState.account
        if (account != null) {
            if (showsNewStyle) {
                // The account holder row gets true and the partner id as member number; rows for
                // authorized users in bindResponse always pass false.
                view.addCardholderWithMemberNum(sypi.styleService,
                    "${account.firstName} ${account.lastName}", account.partnerId, true)
            } else {
                view.addCardholder(sypi.styleService, "${account.firstName} ${account.lastName}", true)
            }
        }
    }

    override fun onDisclaimerClick() {
        trackRemoveCardholderTap()
        ViewAccessibility.dialPhone(sypi.styleService.businessRules.getString("constants", "phoneNumber", "customerService"))
    }

    private fun trackRemoveCardholderTap() {
        // For example, when canAddMoreUsers is false the label becomes the maximum-reached
        // variant.
        val eventLabel = if (authUserGetResponse.canAddMoreUsers) {
            "remove cardholder"
        } else {
            "remove cardholder - reached the maximum number of authorized users"
        }
        sypi.pluginConfig.newEventWithLabels("manage cardholders", eventLabel, "tap contact us").send()
    }

    private fun bindResponse(response: CardholderEligibility) {
        bindAccountName()

        for (liveUser in response.authorizedUsers) {
            view.addCardholder(sypi.styleService, liveUser.getFullName(), false)
        }

        view.updateRemoveDisclaimer(sypi.styleService, response.remainingAllowed)

        // Both conditions can hold at once, in which case showHeaderMessage runs twice, first with
        // the response message and then with the eligible-members text.
        if (showsNewStyle && response.embedded) {
            view.showHeaderMessage(sypi.styleService, response.message, response.hasRemainingLimit)
        }

        if (showsNewStyle && response.canAddMoreUsers) {
            val eligibleMembersMessage = sypi.styleService
                .getRef("authorizedUsers", "manageCardholders", "member", "eligibleMembers").value

            view.showHeaderMessage(sypi.styleService, eligibleMembersMessage, response.hasRemainingLimit)
        }
    }

    private fun bindAddUserState(t: CardholderEligibility) {
        if (t.canAddMoreUsers) {
            trackScreenViewWithMessage("you have eligible member on your account. select add new authorized user to proceed.")
        } else {
            trackScreenViewWithMessage(t.message)
        }
    }

    override fun bindView(toolbarControl: ToolbarController) {
        if (cardholderManager.isLoading) {
            toolbarControl.applyNavigationIcon(null)
        }
        sypi.styleService.getRef("authorizedUsers", "manageCardholders", "screenTitle").bindToolbar(toolbarControl.toolbar)
    }

    /**
     * The default empty string lets callers send the screen view without a message; any message,
     * including one from the response, is lowercased before it is sent.
     */
    private fun trackScreenViewWithMessage(dim2: String = "") {
        sypi.pluginConfig.newScreenView("manage cardholders")
            .setDimension2(dim2.lowercase()).send()
    }

    /**
     * hasLimit receives canAddMoreUsers, so true sends no message and false sends the
     * maximum-reached text.
     */
    private fun onAuthorizedUsersLimitChecked(hasLimit: Boolean) {
        if (hasLimit) {
            trackScreenViewWithMessage()
        } else {
            trackScreenViewWithMessage("you've reached the maximum number of authorized users, to remove a user please contact us")
        }
    }
}
