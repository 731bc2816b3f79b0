/*
 * Builds an activation result for the current account. activate fetches the account first, and
 * only when that fetch succeeds does it build the Account model, an optional partner JWT and a
 * card-activation check, then packs them into a Responses value. On a failed fetch the result
 * carries only the response message, with isSuccess false. The requests run one after another
 * through blockAndGetResult. The activation check goes through the injected CardActivationService,
 * which by default is built from the same PlugInCore.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.obrito.plugin.model.Account
import com.obrito.plugin.model.PartnerData

internal class AccountActivationManager @JvmOverloads constructor(
    private val sypi: PlugInCore,
    private val activateApiHandler: CardActivationService = CardActivationService(sypi)
) {

    data class Responses(
        val account: Account?,
        val partnerData: PartnerData?,
        val cardActivationAllowed: CardActivationAllowed?,
        val isSuccess: Boolean,
        val displayMessage: String? = null
    ) {
        /**
         * Failure shape: every payload field is null and isSuccess is false, so only the message
         * is left.
         */
        constructor(displayMessage: String) : this(
            null,
            null,
            null,
            false,
            displayMessage)
    }

    private fun fetchPartnerData(partnerId: String): PartnerData? {
        // When the ClientDataShareJwt flag is off, no jwt_encode request is sent and partnerData
        // stays null.
        return if (FeatureFlag.ClientDataShareJwt.isEnabled(sypi.networkClient)) {
            PartnerData(requestJwt(partnerId).blockAndGetResult())
        } else {
            null
        }
    }

    private fun requestJwt(partnerId: String): SyfRequest2 {
        return sypi.createRequest("jwt_encode").apply {
            addGpsProfileId()
            val dataJson =  JsonObject()
            dataJson.addProperty("subject", partnerId)
            addParam("data", dataJson)
        }
    }


    private fun isSuccessfulResponse(response: WalletApiResult): Boolean {
        // The range is inclusive at both ends, so 200 and 300 both count as success, while 199 and
        // 301 do not.
        return (response.statusCode.toInt() in 200..300)
    }

    private fun toAccount(
        response: WalletApiResult, prohibitedProductTypes: List<String>
    ): Account {
        return Account(response.rawJson, prohibitedProductTypes)
    }

    private fun fetchAccount(): SyfRequest2 {
        return sypi.createRequest("account_fetch").apply {
            addGpsProfileId()
        }
    }

    /**
     * If reading this config list throws, an empty list is used instead, so activate still builds
     * the account.
     */
    private fun getProhibitedProductTypes(): List<String> {
        return try {
            sypi.networkClient.getConfig().getStringList(
                "constants",
                "addAuthUserProhibitedProductTypes"
            )
        } catch (ex: Throwable) {
            emptyList()
        }
    }

    fun activate(): Responses {
        val accountFetchResponse = fetchAccount().blockAndGetResult()
        return if (isSuccessfulResponse(accountFetchResponse)) {
            val account = toAccount(accountFetchResponse, getProhibitedProductTypes())
            val partnerData = fetchPartnerData(account.partnerId)
            val cardActivationAllowed = checkCardActivation( account)
            Responses(account, partnerData, cardActivationAllowed,true)
        } else {
            // The failed response's message becomes the only content of the result.
            Responses(accountFetchResponse.getMessage())
        }
    }

    private fun checkCardActivation(account: Account): CardActivationAllowed? {
        val activateApiHandler = activateApiHandler
        // Only accounts that need activation or hold several presentation instruments are checked;
        // all others get null without calling the service.
        if (account.isCardActivationRequired || account.isMultiPresentationInstruments) {
            val combinedRefId = account.paymentInstrumentRefId
            if (activateApiHandler.isCardActivationAllowed(combinedRefId)) {
                // This marks the Account object itself, so the account returned in Responses also
                // reflects the check.
                account.setIsCardActivationAllowed(true)
                return activateApiHandler.responseModel
            }
        }
        return null
    }
}
