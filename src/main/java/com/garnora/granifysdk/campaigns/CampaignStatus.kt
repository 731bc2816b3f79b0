/*
 * Lists a campaign's lifecycle states with numeric codes. fromInt returns null for a null or
 * unknown code.
 */
package com.garnora.granifysdk.campaigns

enum class CampaignStatus(val value: Int) {
    PENDINGDISPLAY(0),
    SHOWING(1),
    HIDDEN(2),
    DISMISSED(3),
    PENDINGDESTROY(4);

    companion object {
        fun fromInt(value: Int?) = values().firstOrNull { value != null && it.value == value}
    }
}
