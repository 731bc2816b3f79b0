/*
 * Defines the read-only shape of an application decision result, with identifiers, contact fields,
 * offers, disclosures, credit terms and a status, and leaves isApproved to implementers.
 * getApplicationStatus returns the stored status by default. The companion's parseStatus turns an
 * action string into one of the six ApplicationStatus values, so an implementer can derive its
 * status from text.
 */
package com.obrito.plugin

import android.text.TextUtils
import com.google.gson.JsonArray
import java.util.Locale

interface ApplicationResult {

    val errorCode: String
    val title: String
    val offerList: JsonArray
    val timestamp: String
    val message: String?
    val referenceCode: String
    val nextStep: String
    val applicationNumber: String
    val email: String
    val phone: String
    val deliveryMethod: String
    val disclosures: JsonArray
    val approvalData: SypiApprovalData
    val applicationData: BureauTerms
    val customerName: String?
    val postalCode: String
    val productType: String
    val accountNumber: String
    val creditLine: String
    val transactionId: String
    val apr: String
    val disclosureInfo: DisclosureInfo?
    val redirectUrl: String
    val offers: OfferList?
    val status: ApplicationStatus
    fun isApproved(): Boolean

    fun getApplicationStatus(): ApplicationStatus = status

    /**
     * OTHER is what parseStatus returns for any action it does not recognise, so code that
     * switches on a status has to handle it.
     */
    enum class ApplicationStatus {
        APPROVAL, FRAUD, DECLINED, REFERRED, DELIVERY, OTHER
    }

    companion object {

        /**
         * Convert an action string into an [ApplicationStatus].
         *
         * @param action The action string, matched without regard to case.
         * @return The matching [ApplicationStatus], or [ApplicationStatus.OTHER] for an empty or unknown action.
         */
        @JvmStatic
        fun parseStatus(action: String): ApplicationStatus {
            if (TextUtils.isEmpty(action)) {
                return ApplicationStatus.OTHER
            }

            // Locale.ROOT keeps the lowercasing the same on every device locale; under Turkish
            // rules "DECLINED" would lowercase with a dotless i and fall through to OTHER.
            return when (action.lowercase(Locale.ROOT)) {
                "referred" -> ApplicationStatus.REFERRED
                "fraud" -> ApplicationStatus.FRAUD
                "declined" -> ApplicationStatus.DECLINED
                "delivery" -> ApplicationStatus.DELIVERY
                "approval" -> ApplicationStatus.APPROVAL
                else -> ApplicationStatus.OTHER
            }
        }
    }
}
