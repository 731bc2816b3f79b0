/*
 * Each call returns a new JsonObject filled from the form, so the membership and personal parts
 * can be built separately; the sypi core passed in provides the stateStore encoder for the
 * SSN/ITIN.
 */
package com.obrito.plugin

import com.google.gson.JsonObject

/**
 * Builds the JSON objects for the membership fields and for the personal
 * fields of an [ApplyFormData]. The SSN/ITIN is passed through
 * [StateStore.encode] before it is added.
 */
abstract class FormPayloadBuilder(val sypi: PlugInCore) {
    /**
     * Values are added as given; Gson's addProperty stores a null string as JSON null.
     */
    fun toMembershipJson(formData: ApplyFormData): JsonObject = JsonObject().also {
        it.addProperty("member_number", formData.memberNumber)
        it.addProperty("member_since", formData.memberSince)
        it.addProperty("member_type", formData.memberType)
        it.addProperty("member_expiry_date", formData.memberExpiryDate)
        it.addProperty("site_code", formData.siteCode)
        it.addProperty("cart_amount", formData.cartAmount)
    }

    fun toPersonalJson(formData: ApplyFormData): JsonObject = JsonObject().also {
        it.addProperty("first_name", formData.firstName)
        it.addProperty("last_name", formData.lastName)
        // Only the encoded form of digitsValue goes into the payload.
        it.addProperty("ssn_itin", sypi.stateStore.encode(formData.digitsValue))
        it.addProperty("dob", formData.phoneDigits)
        it.addProperty("email", formData.emailAddress)
        it.addProperty("address1", formData.address1)
        it.addProperty("address2", formData.address2)
        it.addProperty("city", formData.city)
        it.addProperty("state", formData.state)
        it.addProperty("zip", formData.zipCode)

        // Exactly one of phone and mobile_phone carries the number and the other is an empty
        // string; for example, a mobile number goes to mobile_phone and phone is left empty.
        if (formData.isMobilePhone) {
            it.addProperty("phone", "")
            it.addProperty("mobile_phone", formData.primaryPhone)
        } else {
            it.addProperty("phone", formData.primaryPhone)
            it.addProperty("mobile_phone", "")
        }

        it.addProperty("associate_id", formData.lastName2)
        it.addProperty("annual_net_income", formData.memberNumberValue)
        it.addProperty("e_bill_enrollment", formData.eligibility)
    }
}
