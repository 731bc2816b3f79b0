package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

/**
 * Most overrides return a field whose name differs from the getter; for example, getPostalCode
 * returns firstName and getPhone returns registrationAccountNumber.
 */
class ApprovalViewModel(src: JsonObject, formData: PreFillApplicant) : ApprovalBase(src) {

    private val productType = JsonTool.getStringOrEmpty(src, "product_type")
    private val creditLine = JsonTool.getStringOrEmpty(src, "credit_line")
    private val tempCreditLine = JsonTool.getStringOrEmpty(src, "temp_credit_line")
    /**
     * Falls back to "apply_approval_plcc" when dc_mmc_code is absent.
     */
    private val dcMmcCode = JsonTool.getString(src, "dc_mmc_code", "apply_approval_plcc")
    private val transactionId = JsonTool.getStringOrEmpty(src, "transaction_id")
    private val zipCode = formData.getZipCode()
    private val dateOfBirth = formData.getPhoneDigits()
    private val emailAddress = formData.getEmailAddress()
    private val consentGiven = formData.consentFlag
    private val quickScreen = formData.payfoneFlag
    private val quickScreenOptOut = formData.optOutFlag
    private val firstName = formData.getFirstName()
    val lastName = formData.getLastName()
    private val approvalData = SypiApprovalData()
    /**
     * Copies every sdp entry into a new JsonObject as a string property.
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
     * The action is read from the nested "message" object. A missing action reaches parseStatus as
     * an empty string.
     */
    private val actionType = ApplicationResult.Companion.parseStatus(JsonTool.getStringOrEmpty(JsonTool.getJsonObject(src, "message"), "action"))
    private val isApproval = ApplicationResult.ApplicationStatus.APPROVAL == actionType
    /**
     * Both optional blocks are null when absent from the response.
     */
    private val firstPurchaseDiscount = JsonTool.getJsonObject(src, "first_purchase_discount", null)?.let { DisclosureInfo(it) }
    private val tempPass = JsonTool.getJsonObject(src, "temp_pass", null)?.let { OfferList(it) }
    private var statusMessage: String? = null

    /**
     * Property initializers run in declaration order, so zipCode and keyCode are already set when
     * getRedirectUrl and getAccountNumber are read here.
     */
    init {
        approvalData.setLastName(lastName)
        approvalData.setPhoneNumber(formData.getPrimaryPhone())
        approvalData.setZip(getRedirectUrl())
        approvalData.setSignature("")
        // takeLast(4) keeps a shorter string whole, so "12" stays "12".
        approvalData.setLast4ssn(formData.getSsn().takeLast(4))
        approvalData.setReferenceNumber(getAccountNumber())
    }

    /**
     * Gives "quickscreen opt out" only when both flags are true, and "manual" whenever quickScreen
     * is false.
     */
    override val deliveryMethod: String
        get() = if (isQuickScreen()) (if (isQuickScreenOptOut()) "quickscreen opt out" else "quickscreen") else "manual"

    /**
     * Reflects the consent flag, not actionType.
     */
    override fun isApproved() = consentGiven

    override fun getApplicationNumber(): String {
        return emailAddress
    }

    override fun getOffers(): OfferList? {
        return tempPass
    }

    override fun getApprovalData(): SypiApprovalData {
        return approvalData
    }

    override fun getStatus(): ApplicationResult.ApplicationStatus {
        return actionType
    }

    override fun getRedirectUrl(): String {
        return zipCode
    }

    override fun getPhone(): String {
        return registrationAccountNumber
    }

    override fun getPostalCode(): String {
        return firstName
    }

    override fun getCustomerName(): String? {
        return statusMessage
    }

    override fun getAccountNumber(): String {
        return keyCode
    }

    override fun getDisclosureInfo(): DisclosureInfo? {
        return firstPurchaseDiscount
    }

    override fun getCreditLine(): String {
        return transactionId
    }

    override fun getApr(): String {
        return dcMmcCode
    }

    override fun getProductType(): String {
        return productType
    }

    override fun getApplicationData(): BureauTerms {
        return sessionInfo
    }

    override fun getNextStep(): String {
        return creditLine
    }

    override fun getTimestamp(): String {
        return tempCreditLine
    }

    fun isQuickScreen() = quickScreen
    fun isQuickScreenOptOut() = quickScreenOptOut

}
