/*
 * Keeps an in-memory map of outfit request and response tracking info keyed by request id, and
 * turns the experience config's test presence value into an AB group label. The object registers
 * itself as the widget refresh observer when it is first initialized.
 */
package com.melrifen.styliticsdata.util

import com.melrifen.styliticsdata.mnm.ExperienceConfigManager
import com.melrifen.styliticsdata.model.OutfitReqResTrackingInfo
import com.melrifen.styliticsdata.tracking.common.ABGroup

internal object TrackingDataHandler : IUUIDGenerator, WidgetRefreshObserver {
    init {
        WidgetRefreshObservable.setObserver(this)
    }

    private val outfitReqResTrackingMap = mutableMapOf<String, OutfitReqResTrackingInfo>()

    fun getOutfitReqResTrackingInfo(requestId: String): OutfitReqResTrackingInfo? {
        return if (outfitReqResTrackingMap.containsKey(requestId)) {
            outfitReqResTrackingMap[requestId]
        } else null
    }

    fun setOutfitReqResTrackingMap(
        requestId: String,
        outfitReqResTrackingInfo: OutfitReqResTrackingInfo
    ) {
        outfitReqResTrackingMap[requestId] = outfitReqResTrackingInfo
    }

    fun abGroup(dataApiType: DataApiType): String {
        val abValue = ExperienceConfigManager.getTestPresenceAndroid(dataApiType)

        // Only the exact strings present and control map to their groups; any other value,
        // including null, becomes ineligible.
        return if (abValue == "present") {
            ABGroup.PRESENT.value
        } else if (abValue == "control") {
            ABGroup.CONTROL.value
        } else {
            ABGroup.INELIGIBLE.value
        }
    }
}
