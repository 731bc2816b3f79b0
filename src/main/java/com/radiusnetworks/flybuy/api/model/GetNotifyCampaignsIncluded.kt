/*
 * Holds the interest areas sent alongside notify campaigns, read from "interest_areas".
 */
package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

data class GetNotifyCampaignsIncluded (
    @SerializedName("interest_areas") val interestAreas: List<NotifyAreaOfInterest>?
)
