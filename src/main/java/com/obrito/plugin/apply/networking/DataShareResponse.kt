/*
 * Holds applicant details from a data-share response and turns them into ApplyPreFillData. The
 * JSON constructor reads each field by key, wraps the whole source in a WalletApiResult, and reads
 * the nested membership_info object, using an empty object when it is missing. getApplyPrefillData
 * copies the fields across, falling back to the mobile phone when no primary phone is given.
 */
package com.obrito.plugin.apply.networking

import android.text.TextUtils
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool
import com.obrito.plugin.ApplyPreFillData
import com.obrito.plugin.WalletApiResult

data class DataShareResponse(
    var syfResponse: WalletApiResult? = null,
    var territory: String? = null,
    var transaction_id: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    var address1: String? = null,
    var address2: String? = null,
    var city: String? = null,
    var zip: String? = null,
    var phone: String? = null,
    var mobile_phone: String? = null,
    var email: String? = null,
    var ssn: String? = null,
    var dob: String? = null,
    var membership_info: MembershipInfo? = null,
) {

    /**
     * Since membership_info is always built here, the null-safe reads in getApplyPrefillData only
     * matter for instances made through the primary constructor.
     */
    constructor(src: JsonObject): this(
        syfResponse = WalletApiResult(src),
        territory = JsonTool.getStringOrEmpty(src, "territory"),
        transaction_id = JsonTool.getStringOrEmpty(src, "transaction_id"),
        first_name = JsonTool.getStringOrEmpty(src, "first_name"),
        last_name = JsonTool.getStringOrEmpty(src, "last_name"),
        address1 = JsonTool.getStringOrEmpty(src, "address1"),
        address2 = JsonTool.getStringOrEmpty(src, "address2"),
        city = JsonTool.getStringOrEmpty(src, "city"),
        zip = JsonTool.getStringOrEmpty(src, "zip"),
        phone = JsonTool.getStringOrEmpty(src, "phone"),
        mobile_phone = JsonTool.getStringOrEmpty(src, "mobile_phone"),
        email = JsonTool.getStringOrEmpty(src, "email"),
        ssn = JsonTool.getStringOrEmpty(src, "ssn"),
        dob = JsonTool.getStringOrEmpty(src, "dob"),
        membership_info = MembershipInfo(JsonTool.getJsonObject(src,"membership_info", JsonObject())))

    fun getApplyPrefillData(): ApplyPreFillData {
        return ApplyPreFillData().apply {
            setState(territory)
            setFirstName(first_name)
            setLastName(last_name)
            // The qualifier makes the value come from this response, not from any member of the
            // ApplyPreFillData receiver with the same name.
            setAddress1(this@DataShareResponse.address1)
            setAddress2(this@DataShareResponse.address2)
            setCity(this@DataShareResponse.city)
            setZipCode(zip)
            setPrimaryPhone(phone)
            // The mobile number is used only when phone is empty and mobile_phone is not; it is
            // then marked as mobile, and otherwise the primary phone stays as set.
            if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(mobile_phone)) {
                setPrimaryPhone(mobile_phone)
                setIsMobilePhone(true)
            }
            setEmailAddress(email, false, true)
            // A null membership_info passes null to every membership setter.
            setLoyaltyID(membership_info?.alternate_id)
            setMemberNumber(membership_info?.membership_number)
            setRewardsNumber(membership_info?.rewards_number)
            setMemberSince(membership_info?.member_since)
            setMemberExpiryDate(membership_info?.reissue_date)
        }
    }
}
