package com.garnora.granifysdk.config

import android.content.Context
import com.garnora.granifysdk.models.MatchingGroup

/**
 * SDK configuration
 *
 * This class is responsible for holding all configuration including public user-defined
 * GranifyConfiguration and SiteConfiguration. The class holds some implicit
 * info that delivers information about the sdk version and protocol as well.
 */
class SDKConfiguration(
        publicConfig: GranifyConfiguration,
        siteConfig: SiteConfiguration,
        groupAssignmentProvider: (() -> MatchingGroup)? = null) {
    val applicationContext = publicConfig.applicationContext
    val protocolVersion = 233
    /**
     * Fixed SDK version, separate from the user's GranifyConfiguration codeVersion.
     */
    val codeVersion = "3.3.0"
    val groupAssignmentProvider: (() -> MatchingGroup)? = groupAssignmentProvider
    /**
     * Synchronized so a site configuration replaced on one thread is visible to readers on other
     * threads.
     */
    @get:Synchronized @set:Synchronized var siteConfiguration: SiteConfiguration = siteConfig
}
