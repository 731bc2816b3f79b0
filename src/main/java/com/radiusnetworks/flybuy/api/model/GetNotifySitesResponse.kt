/*
 * Response body wrapping the list of notify sites, which may be null.
 */
package com.radiusnetworks.flybuy.api.model

data class GetNotifySitesResponse (
    val data: List<NotifySite>?
)
