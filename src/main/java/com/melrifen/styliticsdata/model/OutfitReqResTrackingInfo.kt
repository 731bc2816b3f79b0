/*
 * Holds the request and response context attached to outfit tracking as a plain value object. Its
 * equality, hash and text form all cover the same twelve constructor properties. Only
 * pdpItemRemoteId lacks a default, so every caller must pass it; the rest default to null.
 * accountId, itemId and abGroup are var and can be set after construction. Because they feed both
 * equals and hashCode, changing one while an instance is a key in a hash-based set or map leaves
 * it filed under the old hash.
 */
package com.melrifen.styliticsdata.model

import com.melrifen.styliticsdata.tracking.engagements.WidgetType
import com.melrifen.styliticsdata.util.WidgetSubtype

class OutfitReqResTrackingInfo(
    val widgetType: WidgetType? = null,
    val widgetSubtype: WidgetSubtype? = null,
    val itemNumber: String? = null,
    val pdpItemRemoteId: String?,
    var accountId: Int? = null,
    var itemId: Int? = null,
    val isMnmDisabled: Boolean? = null,
    val locale: String? = null,
    val priceRounding: String? = null,
    val priceHideDoubleZeroCents: String? = null,
    val instanceId: String? = null,
    var abGroup: String? = null
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OutfitReqResTrackingInfo) return false

        // widgetType and widgetSubtype are compared by reference identity rather than equals, so
        // two distinct but equal instances of those types make the objects unequal.
        if (widgetType !== other.widgetType) return false
        if (widgetSubtype !== other.widgetSubtype) return false
        if (itemNumber != other.itemNumber) return false
        if (pdpItemRemoteId != other.pdpItemRemoteId) return false
        if (accountId != other.accountId) return false
        if (itemId != other.itemId) return false
        if (isMnmDisabled != other.isMnmDisabled) return false
        if (locale != other.locale) return false
        if (priceRounding != other.priceRounding) return false
        if(priceHideDoubleZeroCents != other.priceHideDoubleZeroCents) return false
        if(instanceId != other.instanceId) return false
        if(abGroup != other.abGroup) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each property in declaration order as result = 31 * result + hash, counting null
        // as 0. When only abGroup is set to "x", every earlier step stays 0 and the result is 120.
        var result = widgetType?.hashCode() ?: 0
        result = 31 * result + (widgetSubtype?.hashCode() ?: 0)
        result = 31 * result + (itemNumber?.hashCode() ?: 0)
        result = 31 * result + (pdpItemRemoteId?.hashCode() ?: 0)
        result = 31 * result + (accountId?.hashCode() ?: 0)
        result = 31 * result + (itemId?.hashCode() ?: 0)
        result = 31 * result + (isMnmDisabled?.hashCode() ?: 0)
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + (priceRounding?.hashCode() ?: 0)
        result = 31 * result + (priceHideDoubleZeroCents?.hashCode() ?: 0)
        result = 31 * result + (instanceId?.hashCode() ?: 0)
        result = 31 * result + (abGroup?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OutfitReqResTrackingInfo(widgetType=$widgetType, widgetSubtype=$widgetSubtype, itemNumber=$itemNumber, pdpItemRemoteId=$pdpItemRemoteId, accountId=$accountId, itemId=$itemId, isMnmDisabled=$isMnmDisabled, locale=$locale, priceRounding=$priceRounding, priceHideDoubleZeroCents=$priceHideDoubleZeroCents, instanceId=$instanceId, abGroup=$abGroup)"
    }


}
