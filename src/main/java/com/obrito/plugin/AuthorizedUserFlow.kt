/*
 * Shared companion helpers for the authorized-user feature. They check feature flags through a
 * ConfigManager2 and build SyfRequest2 objects from PlugInCore. Each request enables the profile
 * id and adds body fields for its call.
 */
package com.obrito.plugin

import com.obrito.plugin.model.Account

/**
 * Authorized user flow class to share across plugin.
 */
internal abstract class AuthorizedUserFlow {

    companion object Factory {

        @JvmStatic
        fun isAddAuthorizedUser(ss: ConfigManager2): Boolean {
            // True if either flag is on, so enabling only the membership flag also makes this
            // true.
            return FeatureFlag.AddAuthorizedUser.isEnabled(ss) || FeatureFlag.AddAuthorizedUserMembership.isEnabled(ss)
        }

        fun authUserGetRequest(sypi: PlugInCore): SyfRequest2 {
            return sypi.newRequest("auth_user_get").apply {
                enableProfileId()
                // Account type and partner id are added only when loadingState holds an account;
                // otherwise the request carries just the profile id.
                sypi.loadingState.account?.let { account: Account ->
                    addBodyString("account_type", account.accountType)
                    addBodyString("partner_id", account.partnerId)
                }
            }
        }

        fun isAddAuthorizedUserMembership(ss: ConfigManager2): Boolean {
            return FeatureFlag.AddAuthorizedUserMembership.isEnabled(ss)
        }

        fun editAuthUserRequest(sypi: PlugInCore, firstName: String, lastName: String, dob: String): SyfRequest2 {
            return sypi.newRequest("edit_auth_user").apply {
                // The three values are added to the body as given, with no checks here.
                enableProfileId()
                addBodyString("first_name", firstName)
                addBodyString("last_name", lastName)
                addBodyString("date_of_birth", dob)
            }
        }
    }
}
