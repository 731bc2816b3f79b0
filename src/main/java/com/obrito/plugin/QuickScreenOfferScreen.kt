/*
 * Fetches a quick-screen offer and then sends the apply flow to either an offer screen or an error
 * screen. createView shows progress, logs the start event and returns an empty frame while
 * submitRequest runs through postBackground. handleResponse copies the applicant fields from the
 * JSON into the shared prefill details, then moves to the UI thread to replace the navigation
 * stack. In this class only onDismiss3 hides the progress.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

class QuickScreenOfferScreen(
    private val sdk: PlugInCore,
    private val action: QuickScreenScriptAction
) : ViewFactory2, ToolbarListener, CardBinder {

    override fun createView(context: Context): View {
        sdk.navigationManager.showProgress()
        startQuickScreenApply()
        // This frame is an empty placeholder, because the screen pushed after the response
        // supplies the real content.
        return FrameLayout(context)
    }

    override fun onDismiss3() = hideProgress()

    private fun hideProgress() = sdk.navigationManager.hideProgress()

    private fun showApplyFlow() {
        val opList = OperationList.OperationListBuilder()
            .addPopAllThenViewControl(NavigationTarget.APPLY, QuickScreenErrorScreen(sdk))
            .build()
        sdk.navigationManager.setOperations(opList)
        sdk.navigationManager.executeOperations()
    }

    private fun submitRequest() {
        val request = buildOfferRequest(action)
        val response = WalletApiResult.fromRequest(request)
        handleResponse(response, response.rawJson)
    }

    private fun startQuickScreenApply() {
        sdk.pluginConfig
            .newEventWithLabels("apply", "client hosted quickscreen apply start", "tap apply")
            .withPrefilled(action.preFillData.isPrefilled)
            .send()
        sdk.postBackground { submitRequest() }
    }

    private fun showOfferFlow(preFillData: AcceptanceDetails) {
        val opList = OperationList.OperationListBuilder()
            .addPopAllThenViewControl(
                NavigationTarget.APPLY,
                QuickScreenPresenter(sdk, preFillData)
            ).build()

        sdk.navigationManager.setOperations(opList)
        sdk.navigationManager.executeOperations()
    }

    private fun handleResponse(result: WalletApiResult, jsonObject: JsonObject?) {
        // A non-200 code or a missing JSON body sends the user to the error screen, and the return
        // means the code below runs only on success.
        if (isFailedResponse(result.code, jsonObject)) {
            sdk.runOnUiThread {
                showApplyFlow()
            }
            return
        }
        // The fields are written before the UI post, so the offer presenter gets details that are
        // already filled.
        fillApplicantFields(action.preFillData, jsonObject ?: JsonObject())
        sdk.runOnUiThread {
            showOfferFlow(action.preFillData)
        }
    }

    private fun isFailedResponse(code: String, jsonObject: JsonObject?): Boolean {
        // The comparison ignores case, so only a code of exactly "200" passes, and codes such as
        // "201" or "500" count as failures.
        return !"200".equals(code, true) || jsonObject == null
    }

    private fun buildOfferRequest(scriptAction: QuickScreenScriptAction): SyfRequest2 {
        return SyfRequest2("get_quickscreen_offer").also {
            it.addParam("last_name", scriptAction.preFillData.lastName)
            it.addParam("acceptance_id", scriptAction.preFillData.acceptanceId)
        }
    }

    private fun fillApplicantFields(details: AcceptanceDetails, jsonObject: JsonObject) {
        details.firstName = JsonTool.getStringOrEmpty(jsonObject, "first_name")
        details.lastName = JsonTool.getStringOrEmpty(jsonObject, "last_name")
        val cellPhone = JsonTool.getStringOrNull(jsonObject, "mobile_phone_number")
        // The phone number is taken from mobile, then home, then work. For example, with no mobile
        // number but a home number, the home number is used and the mobile flag is false. With
        // neither, the result is getStringOrEmpty on the work key.
        details.primaryPhone = cellPhone ?: JsonTool.getStringOrNull(jsonObject, "home_phone_number")
                ?: JsonTool.getStringOrEmpty(jsonObject, "work_phone_number")
        details.setIsMobilePhone(cellPhone != null)
        details.address1 = JsonTool.getStringOrEmpty(jsonObject, "address1")
        details.address2 = JsonTool.getStringOrEmpty(jsonObject, "address2")
        details.city = JsonTool.getStringOrEmpty(jsonObject, "city")
        details.state = JsonTool.getStringOrEmpty(jsonObject, "territory")
        details.zipCode = JsonTool.getStringOrEmpty(jsonObject, "zip")
        details.productType = JsonTool.getStringOrEmpty(jsonObject, "product_type")
        details.overrideAcceptanceId = JsonTool.getString(jsonObject, "dc_mmc_code", "apply_approval_plcc")
    }

    override fun bindView(toolbarControl: ToolbarController) {
      toolbarControl.applyNavigationIcon(null)
    }

    override fun canDismiss(): Boolean = true

    override fun isFullScreen(): Boolean = false
}
