package com.garnora.granifysdk

internal class SDKShowCampaignCompleted(private val sdk: SDK, private val campaignId: String) : () -> String
{
    // Includes the campaign id so the message names which campaign was shown.
    override fun invoke(): String = "Completed: showCampaign (campaignId: $campaignId)"
}
