/*
 * Maps each feature toggle to its key in the ConfigManager2 features object; a flag is on only
 * when that key holds true.
 */
package com.obrito.plugin

enum class FeatureFlag(private val jsonKey: String) {
    AddAuthorizedUser("addAuthorizedUser"),
    AddAuthorizedUserMembership("addAuthorizedUserMembership"),
    AlertsSettings("alertsSettings"),
    CreditScore("creditScore"),
    FreezeCard("freezeCard"),
    GoogleWallet("googleWallet"),
    ReportLostStolen("reportLostStolen"),
    TutorialReprompt("tutorialReprompt"),
    TutorialAlertSettings("tutorialAlertSettings"),
    TutorialCreditScore("tutorialCreditScore"),
    TutorialGoogleWallet("tutorialGoogleWallet"),
    TutorialFreezeCard("tutorialFreezeCard"),
    TutorialReportLostStolen("tutorialReportLostStolen"),
    TutorialAddAuthorizedUser("tutorialAddAuthorizedUser"),
    ClientDataShareJwt("clientDataShareJwt"),
    /**
     * Its JSON key differs from the constant name.
     */
    ExpediteRegistration("registrationFromApplyApproval");

    fun isEnabled(ss: ConfigManager2): Boolean {
        // A missing key counts as disabled.
        return ss.features.getBoolean(jsonKey, false)
    }

    companion object FlagChecker {
        /**
         * With no flags passed this returns true, because all over an empty array is true.
         */
        fun areAllEnabled(ss: ConfigManager2, vararg flags: FeatureFlag) =
                flags.all { it.isEnabled(ss) }
    }
}
