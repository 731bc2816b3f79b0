/*
 * Turns an application-result JSON object and the submitted form data into the values that
 * ApprovalBase declares. Every field is read once at construction, and most overridden properties
 * return one of those stored fields. The init block then fills a fresh SypiApprovalData from the
 * form data and from two of those properties, so it depends on the fields they read being declared
 * above it.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

class ApprovalViewModel(src: JsonObject, formData: ApplyFormData) : ApprovalBase(src) {

    override val productType = JsonTool.getStringOrEmpty(src, "product_type")
    override val creditLine = JsonTool.getStringOrEmpty(src, "credit_line")
    private val tempCreditLine = JsonTool.getStringOrEmpty(src, "temp_credit_line")
    /**
     * Passes "apply_approval_plcc" to JsonTool as the fallback for when "dc_mmc_code" is absent.
     */
    private val dcMmcCode = JsonTool.getString(src, "dc_mmc_code", "apply_approval_plcc")
    override val transactionId = JsonTool.getStringOrEmpty(src, "transaction_id")
    private val zipCode = formData.getZipCode()
    private val dateOfBirth = formData.getPhoneDigits()
    private val emailAddress = formData.getEmailAddress()
    private val consentGiven = formData.consentFlag
    private val quickScreen = formData.payfoneFlag
    private val quickScreenOptOut = formData.optOutFlag
    private val firstName = formData.getFirstName()
    val lastName = formData.getLastName()
    override val approvalData = SypiApprovalData()
    /**
     * Copies each key/value pair of the form's SDP data into a new JSON object.
     */
    private val sdpData = JsonObject().apply {
        for ((key, value) in formData.getSdpData()) {
            addProperty(key, value)
        }
    }
    private val sessionInfo = BureauTerms.parse(src)
    private val keyCode = JsonTool.getStringOrEmpty(src, "key_code")
    private val registrationAccountNumber = JsonTool.getStringOrEmpty(src, "registration_account_number")
    /**
     * Reads the "action" string from the nested "message" object and parses it into a status;
     * isApproval is true only for APPROVAL.
     */
    private val actionType = ApplicationResult.Companion.parseStatus(JsonTool.getStringOrEmpty(JsonTool.getJsonObject(src, "message"), "action"))
    private val isApproval = ApplicationResult.ApplicationStatus.APPROVAL == actionType
    /**
     * Null when the response lacks this object; otherwise it is wrapped once at construction.
     */
    private val firstPurchaseDiscount = JsonTool.getJsonObject(src, "first_purchase_discount", null)?.let { DisclosureInfo(it) }
    private val tempPass = JsonTool.getJsonObject(src, "temp_pass", null)?.let { OfferList(it) }
    private var statusMessage: String? = null

    init {
        approvalData.setLastName(lastName)
        approvalData.setPhoneNumber(formData.getPrimaryPhone())
        // redirectUrl and accountNumber read zipCode and keyCode, which are initialized above this
        // block; if those declarations moved below it, they would still be null here.
        approvalData.setZip(redirectUrl)
        approvalData.setSignature("")
        // takeLast(4) returns the whole string when the SSN has fewer than four characters, so
        // "12" stays "12".
        approvalData.setLast4ssn(formData.getSsn().takeLast(4))
        approvalData.setReferenceNumber(accountNumber)
    }

    override val deliveryMethod: String
        get() = if (isQuickScreen()) (if (isQuickScreenOptOut()) "quickscreen opt out" else "quickscreen") else "manual"

    override fun isApproved() = consentGiven

    override val applicationNumber: String get() {
        return emailAddress
    }

    override val offers: OfferList? get() {
        return tempPass
    }


    override val status: ApplicationResult.ApplicationStatus get() {
        return actionType
    }

    override val redirectUrl: String get() {
        return zipCode
    }

    override val phone: String get() {
        return registrationAccountNumber
    }

    override val postalCode: String get() {
        return firstName
    }

    override val customerName: String? get() {
        return statusMessage
    }

    override val accountNumber: String get() {
        return keyCode
    }

    override val disclosureInfo: DisclosureInfo? get() {
        return firstPurchaseDiscount
    }


    override val apr: String get() {
        return dcMmcCode
    }


    override val applicationData: BureauTerms get() {
        return sessionInfo
    }

    override val nextStep: String get() {
        return creditLine
    }

    override val timestamp: String get() {
        return tempCreditLine
    }

    fun isQuickScreen() = quickScreen
    fun isQuickScreenOptOut() = quickScreenOptOut

}
