/*
 * Drives the prequalification step that follows the init call. While a progress view shows,
 * dismissProgress runs lookupApproval in the background to submit the final application with the
 * init response's key code. The reply is handed to the main looper, where routeResponse records
 * the result in applyFlow and navigates by status, and showResult covers errors. The init response
 * also decides the flow URL and the product name.
 */
package com.obrito.plugin

import com.obrito.plugin.OperationList.OperationListBuilder
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.MenuItem.OnMenuItemClickListener
import com.obrito.plugin.apply.prequal.networking.PrequalInitResponse

class PrequalInitPresenter(sypi: PlugInCore, private val initResponse: PrequalInitResponse) : ApplyTermsPresenter(sypi) {

    override fun newView(context: Context): ApplyTermsView {
        return ProgressMessageView(context)
    }

    fun routeResponse(response: WalletApiResult) {
        val formData = applyFlow.getFormData()
        val builder = OperationListBuilder()
        val target = NavigationTarget.APPLY
        builder.addPopToRoot(target)
        // The same ApprovalResult is stored as both the approval result and the result, along with
        // the submitted form data, before the form is cleared.
        val result = ApprovalResult(response, formData)
        applyFlow.setApprovalResult(result)
        applyFlow.setSubmittedFormData(formData)
        applyFlow.setResult(result)
        when (result.status) {
            ApplicationResult.ApplicationStatus.FRAUD,
            ApplicationResult.ApplicationStatus.DECLINED,
            ApplicationResult.ApplicationStatus.REFERRED ->  {
                // Clears the form and resets the flow, then shows a list that pops to the apply
                // root and adds the continue step.
                applyFlow.setFormData(null)
                applyFlow.reset()
                val continuePageContent = ContinueFlowStep(appContext, result)
                builder.addToViewControl(target, continuePageContent)
                appContext.getViewControl().showPayload(builder.build())
            }
            ApplicationResult.ApplicationStatus.APPROVAL -> {
                // The SSN must be read here, before setFormData(null) clears the form data.
                val sourceTag = applyFlow.getFormData().getSsn()
                val presenter: ApplyApprovedPresenter = PrequalApprovedPresenter(appContext, result)
                presenter.setSourceTag(sourceTag)
                applyFlow.setFormData(null)
                applyFlow.reset()
                builder.addToViewControl(target, presenter)
                appContext.getViewControl().showPayload(builder.build())
            }
            ApplicationResult.ApplicationStatus.OTHER,
            ApplicationResult.ApplicationStatus.DELIVERY -> {}
            else -> showResult(response)
        }
    }

    override fun getFlowUrl(): String {
        val flowCode = initResponse.dc_mmc_code
        // For a null or blank code, PLCC products use the "apply_approval_plcc" asset and others
        // the parent's URL; otherwise the code itself names the asset, so "xyz" gives
        // getAssetUrl("xyz").
        if (flowCode.isNullOrBlank()) {
            if (initResponse.isPlcc()) {
                return appContext.getAssetUrl("apply_approval_plcc")
            }
            return super.getFlowUrl()
        } else {
            flowCode.let { return appContext.getAssetUrl(it) }
        }
    }

    override fun getProductDisplayName(): String {
        return appContext.getNetworkClient().getProductDisplayName(initResponse.product_type)
    }

    override fun getProductType(): String {
        return initResponse.product_type ?: ""
    }

    override fun dismissProgress() {
        appContext.postBackground {
            lookupApproval(this)
        }
    }

    private fun showResult(response: WalletApiResult?) {
        // A client-error response shows the no-offer screen with the key code, or "" when the key
        // code is null; a null response or any other response shows the failure screen.
        if (response != null && response.isClientError()) {
            val keyCode = initResponse.key_code ?: ""
            appContext.getViewControl().showContent(NoOfferPrequalPresenter(appContext, keyCode))
        } else {
            appContext.getViewControl().showContent(PrequalOfferFailureAction(appContext))
        }
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.showCloseButton(OnMenuItemClickListener { item ->
            onCloseClicked(item)
        })
    }

    private fun onCloseClicked(item: MenuItem): Boolean {
        appContext.getPluginConfig()
                .newEventWithLabels("apply", "apply navigation", "tap close")
                .setDimensions12(applyFlow.getFormData().getAnalyticsDimension())
                .send()
        appContext.getViewControl().finishActivity()
        // Returning true marks the close click as handled, after the analytics event is sent and
        // the activity is finished.
        return true
    }

    companion object {
        fun lookupApproval(caller: PrequalInitPresenter) {
            val keyCode = caller.initResponse.key_code
            val response = PrequalRequests(caller.appContext).submitFinalApplication(keyCode)
            // The network call has already run on the background thread; the result goes back to
            // the main looper because both branches change the view.
            Handler(Looper.getMainLooper()).post {
                // A null response, or a code of "400" or "500" compared ignoring case, goes to
                // showResult; every other response is routed by status.
                if (response == null || response.getCode().equals("400", true) || response.getCode().equals("500", true)) {
                    caller.showResult(response)
                } else {
                    caller.routeResponse(response)
                }
            }
        }
    }

}
