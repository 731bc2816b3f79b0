package com.obrito.plugin

import com.google.gson.JsonObject
import com.obrito.plugin.utility.SypiLog

/**
 * Submits a quick screen acceptance using the prefill acceptance id, then routes the decision to
 * an approval screen, a credit decision screen or the listener's error.
 */
internal class QuickScreenScript(private val sypi: PlugInCore) : ApplicationSubmitter(sypi) {

    private val screenId: String
    private val flowHelper: FirmCreditOfferTracker

    init {
        val data = sypi.getPreFillData()
        // Construction fails unless the prefill data is AcceptanceDetails, which supplies the
        // acceptance id.
        if (data !is AcceptanceDetails)
            throw IllegalArgumentException("QuickScreen")

        screenId = data.acceptanceId
        flowHelper = FirmCreditOfferTracker(sypi, data)
    }

    override fun submit() {
        val formData = applicationState.memberData
        // The submitted data is recorded before the request is scheduled.
        applicationState.setSubmittedData(formData)

        val reqHelper = QuickScreenAcceptanceRequest(sypi, formData)
        submitAsync(reqHelper.buildAcceptanceRequest(screenId), formData)

        // Tracking runs as soon as the request is scheduled, without waiting for the response.
        flowHelper.trackSubmission()
    }

    private fun submitAsync(req: SyfRequest2, formData: ApplyFormData) {
        sypi.postBackground { submitForm(req, formData) }
    }

    private fun submitForm(req: SyfRequest2, formData: ApplyFormData) {
        // The catch also covers handleResponse, so failures there, including from navigation or
        // listener calls, are logged and reported to the listener as an error.
        try {
            val response = req.getJsonResponse()
            if (response != null) {
                val result = WalletApiResult(response)
                handleResponse(result, response, formData)
            } else {
                // A null response is reported as an error with no result.
                listener!!.onError(null)
            }
        } catch (t: Throwable) {
            // Failures are logged and reported as an error with no result
            SypiLog.logStackTrace(t)
            listener?.onError(null)
        }
    }

    private fun handleResponse(result: WalletApiResult, response: JsonObject, formData: ApplyFormData) {
        // Error codes 400 and 500 go straight to the listener
        if (result.code == "400" || result.code == "500") {
            listener!!.onError(result)
            return
        }

        val approval = ApprovalViewModel(response, formData)
        // The result is stored before the status is examined, so it is kept for every status,
        // including those reported as errors.
        applicationState.setLastResult(approval)
        applicationState.setResultData(approval)

        when (approval.status) {
            ApplicationResult.ApplicationStatus.APPROVAL -> {
                // The null cast selects the PreFillApplicant overload of setResultData.
                applicationState.setResultData(null as ApplyFormData?)
                applicationState.finishApplication()

                val approvedPresenter = ApplyApprovedPresenter(sypi, approval)
                approvedPresenter.setSourceTag(formData.digitsValue)

                // Pop back to root then push approved screen
                val builder = OperationList.OperationListBuilder()
                builder.addPopToRoot(NavigationTarget.APPLY)
                builder.addToViewControl(NavigationTarget.APPLY, approvedPresenter)
                sypi.getNavigator().execute(builder.build())
            }

            ApplicationResult.ApplicationStatus.FRAUD, ApplicationResult.ApplicationStatus.DECLINED, ApplicationResult.ApplicationStatus.REFERRED -> {
                applicationState.setResultData(null as ApplyFormData?)
                applicationState.finishApplication()

                // Pop back to root then push credit decision screen
                val builder = OperationList.OperationListBuilder()
                builder.addPopToRoot(NavigationTarget.APPLY)
                builder.addToViewControl(NavigationTarget.APPLY, CreditDecisionPresenter(sypi, approval))
                sypi.getNavigator().execute(builder.build())
            }
            else -> {
                // DELIVERY and OTHER statuses are reported to the listener as errors.
                listener!!.onError(result)
            }
        }
    }
}
