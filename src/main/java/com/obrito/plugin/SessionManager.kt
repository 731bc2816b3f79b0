/*
 * Keeps the tutorial's saved version in preferences and chooses which tutorial items to show. The
 * saved and current versions are both reduced to major.minor and compared part by part. The item
 * list follows a fixed order, keeps only items whose feature flags are all on, and is cut to a
 * page size.
 */
package com.obrito.plugin

object SessionManager {

    @JvmStatic
    fun getTutorialShown(): String? {
        return PrefsStore.get().getString("tutorialShown", null)
    }

    @JvmStatic
    fun shouldShowTutorial(): Boolean {
        val tutorialShown = getTutorialShown()
        // With nothing saved this is false. Saved "5.4" against current "5.4" gives 0, so true;
        // saved "5.3" against "5.4" gives 1, so false.
        return tutorialShown != null && compareVersions(tutorialShown, getMajorMinorVersion(getMockSypiVersion())) <= 0
    }

    @JvmStatic
    fun saveTutorialShown() {
        // Saves only the major.minor part of the current version, such as "5.4" for "5.4.21".
        PrefsStore.edit2().putString("tutorialShown", getMajorMinorVersion(getMockSypiVersion())).apply()
    }

    fun shouldShowTutorialFreezeCard(ss: ConfigManager2): Boolean {
        return FeatureFlag.areAllEnabled(ss, FeatureFlag.TutorialFreezeCard, FeatureFlag.FreezeCard)
    }

    fun shouldShowTutorialLostStolenCard(ss: ConfigManager2): Boolean {
        return FeatureFlag.areAllEnabled(ss, FeatureFlag.ReportLostStolen, FeatureFlag.TutorialReportLostStolen)
    }

    @JvmStatic
    fun buildTutorialList(ss: ConfigManager2, pageSize: Int = 3): List<Any> {
        val attributes = mutableListOf<Any>()
        if (shouldShowTutorialLostStolenCard(ss)) attributes.add(LostStolenCardTutorial(ss))
        if (shouldShowTutorialFreezeCard(ss)) attributes.add(FreezeCardTutorial(ss))
        if (shouldShowTutorialGoogleWallet(ss)) attributes.add(DigitalWalletTutorialItem(ss))
        if (shouldShowTutorialCreditScore(ss)) attributes.add(CreditScoreTutorial(ss))
        if (shouldShowTutorialAlertsSettings(ss)) attributes.add(AlertsTutorialItem(ss))
        if (shouldShowTutorialAddAuthorizedUser(ss)) attributes.add(AddAuthorizedUserTutorial(ss))
        // subList returns a view backed by the local list, not a separate copy.
        return attributes.subList(0, minOf(attributes.size, pageSize))
    }

    fun shouldShowTutorialAlertsSettings(ss: ConfigManager2): Boolean {
        return FeatureFlag.areAllEnabled(ss, FeatureFlag.AlertsSettings, FeatureFlag.TutorialAlertSettings)
    }

    fun shouldShowTutorialCreditScore(ss: ConfigManager2): Boolean {
        return FeatureFlag.areAllEnabled(ss, FeatureFlag.TutorialCreditScore, FeatureFlag.CreditScore)
    }

    fun shouldShowTutorialGoogleWallet(ss: ConfigManager2): Boolean {
        return FeatureFlag.areAllEnabled(ss, FeatureFlag.TutorialGoogleWallet, FeatureFlag.GoogleWallet)
    }

    @JvmStatic
    fun getTutorials(ss: ConfigManager2): List<Any> {
        return buildTutorialList(ss)
    }


    @JvmStatic
    fun compareVersions(previousVersion: String, currentVersion: String): Int {
        // Each part must parse as an integer, or toInt throws a NumberFormatException.
        val previousParts = previousVersion.split(".").map { it.toInt() }
        val currentParts = currentVersion.split(".").map { it.toInt() }
        // Missing parts count as 0, so "5.4" and "5.4.0" compare equal.
        val length = maxOf(previousParts.size, currentParts.size)

        for (i in 0 until length) {
            val previousPart = if (i < previousParts.size) previousParts[i] else 0
            val currentPart = if (i < currentParts.size) currentParts[i] else 0
            // Positive means the current version is newer at the first part that differs; for
            // example, previous "5.3" and current "5.4" gives 4.compareTo(3) = 1.
            if (previousPart != currentPart) return currentPart.compareTo(previousPart)
        }
        return 0
    }

    fun getMajorMinorVersion(currentVersion: String): String {
        // Needs at least two dot-separated parts, or the index access throws.
        val version = currentVersion.split(".").toTypedArray()
        return version[0] + "." + version[1]
    }

    fun getMockSypiVersion(): String {
        val version = PrefsStore.get().getString("mockSypiVersion", null)
        // A stored value that is missing or empty falls back to the built-in version string.
        return if (version.isNullOrEmpty()) "5.4.21" else version
    }

    fun shouldShowTutorialAddAuthorizedUser(ss: ConfigManager2): Boolean {
        // Besides the tutorial flag, either one of the two add-authorized-user flags is enough.
        return FeatureFlag.TutorialAddAuthorizedUser.isEnabled(ss) && (FeatureFlag.AddAuthorizedUser.isEnabled(ss) || FeatureFlag.AddAuthorizedUserMembership.isEnabled(ss))
    }
}
