/*
 * Display types by which CampaignLoader picks the loader for a campaign.
 */
package com.garnora.granifysdk.campaigns.campaignLoader

enum class CampaignDisplayType(name: String) {
    INLINE("inline"),
    SLIDER("slider")
}
