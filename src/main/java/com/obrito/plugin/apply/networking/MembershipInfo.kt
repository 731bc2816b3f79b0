/*
 * Holds a member's identifiers and dates, which the JSON constructor reads as strings under keys
 * that match the field names.
 */
package com.obrito.plugin.apply.networking

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

data class MembershipInfo(
    var alternate_id: String? = null,
    var membership_number: String? = null,
    var rewards_number: String? = null,
    var member_since: String? = null,
    var reissue_date: String? = null
) {
    /**
     * DataShareResponse calls this with an empty object when membership_info is absent.
     */
    constructor(src: JsonObject): this(
        alternate_id = JsonTool.getStringOrEmpty(src, "alternate_id"),
        membership_number = JsonTool.getStringOrEmpty(src, "membership_number"),
        rewards_number = JsonTool.getStringOrEmpty(src, "rewards_number"),
        member_since = JsonTool.getStringOrEmpty(src, "member_since"),
        reissue_date = JsonTool.getStringOrEmpty(src, "reissue_date"))
}
