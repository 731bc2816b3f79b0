/*
 * Groups a session, a pxUUID, an optional requestId and userAgent, and an activityReason into one
 * value.
 */
package com.evreren.mobile_sdk.api_data

import com.evreren.mobile_sdk.session.Session

internal class ActivityRequest(
    val session: Session,
    val pxUUID: String,
    val requestId: String?,
    val userAgent: String?,
    val activityReason: ActivityReason,
)
