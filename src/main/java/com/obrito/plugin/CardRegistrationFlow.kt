/*
 * Runs an expedited card registration for an applicant. It encrypts the application's phone and a
 * second application field into an eligibility request, resolves that request on a background
 * thread, and routes the answer to an SSN check, an OTP channel picker or profile creation. Work
 * leaves the UI thread through sypi.postBackground and comes back through sypi.runOnUiThread
 * before any result dialog or screen is shown. The flow is also the OtpRequests.OtpCallback for
 * the OTP presenters it opens, so their later results come back through handleResponse into the
 * same status routing.
 */
package com.obrito.plugin

import android.text.TextUtils
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods
import com.obrito.plugin.otp.OtpPresenter
import com.obrito.plugin.otp.OtpVerifyPresenter
import com.obrito.plugin.otp.OtpRequests
import com.obrito.plugin.otp.OtpRequests.OtpRequestType
import com.obrito.plugin.utility.SypiLog
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

class CardRegistrationFlow(
    private val sypi: PlugInCore,
    private val applyResponse: ApplicationResult,
    private val ssn: String
) : OtpRequests.OtpCallback {
    /**
     * Entry point. The request is built before posting, so an encryption failure is caught here
     * and shows the generic "register" error instead of failing on the background thread.
     */
    fun startRegistration() {
        logFetchingCardInfo()
        ViewAccessibility.hideCurrentKeyboard()
        sypi.screenController.showLoading()

        try {
            val request = buildRegisterRequest()
            // onRequestComplete lives in the companion object and gets this flow passed in
            // explicitly. It runs on the thread used by postBackground.
            sypi.postBackground { onRequestComplete(request, this) }
        }
        catch (e: Exception) {
            SypiLog.logStackTrace(e)
            MessageDialogs.showGenericErrorWithAnalytics(sypi.pluginConfig, "register")
        }
    }

    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun buildRegisterRequest(): ApiRequest {
        // Removes every whitespace character, so digits separated by spaces become one unbroken
        // string. A null phone stays null and is passed to encryptNumber as is.
        val phone = applyResponse.phone?.replace("\\s".toRegex(), "")
        val zipCode = applyResponse.redirectUrl

        return RegistrationRequests.eligibilityWithZipRequest(
                sypi.stateStore.encryptNumber(phone),
                sypi.stateStore.encrypt(zipCode)
        )
    }

    fun handleResponseCode(response: WalletApiResult) {
        sypi.screenController.hideLoading()

        // Routing goes by the numeric code. Any value from 300 to 399, such as 302, goes on to
        // action-based handling; every other code, 2xx included, is shown as an error.
        val statusCode = response.codeAsInt
        when {
            statusCode in 300..399 -> handleDeliveryResponse(response)
            else -> showRegisterError(response)
        }
    }

    fun handleDeliveryResponse(response: WalletApiResult) {
        val action = response.action
        // Actions are matched as exact, case-sensitive strings. Any other action, null included,
        // ends in the register error dialog.
        when {
            // delivery response - user selects send-to destination on this response
            action == "delivery" -> showDeliveryMethods(OtpRequests.parseMethods(response))
            // create account response
            action == "registration_create" -> onRegistrationCreated(response)
            else -> showRegisterError(response)
        }
    }

    /**
     * Called from onRequestComplete on the background thread. It builds the verification response
     * synchronously and only switches to the UI thread to show the result or the reset error.
     */
    fun registerWithLast4Ssn() {
        try {
            var last4ssn = ""
            // Only an SSN longer than four characters is trimmed. A nine-character value keeps
            // substring(5), which is its last four characters; a value of four or fewer characters
            // sends an empty string.
            if (!TextUtils.isEmpty(ssn) && ssn.length > 4) {
                last4ssn = ssn.substring(ssn.length - 4)
            }
            val response: WalletApiResult = WalletApiResult.buildResponse(
                    RegistrationRequests.verificationRequest(sypi.stateStore.encrypt(last4ssn)))
            sypi.runOnUiThread {
                processRegisterResponse(response)
            }
        } catch (e: Exception) {
            SypiLog.logStackTrace(e)
            sypi.runOnUiThread {
                resetRegisterFlow(this)
            }
        }
    }

    fun processRegisterResponse(response: WalletApiResult) {
        sypi.screenController.hideLoading()
        try {
            // Unlike handleResponseCode, this compares the code string exactly. Only "300" and
            // "400" get special handling, and any other value, such as "302", falls to the generic
            // error.
            when (response.code) {
                "300" -> {
                    // The contact dialog needs a phone number to show. Without one, the response
                    // is tried as a registration_create action instead.
                    if (!TextUtils.isEmpty(response.customerServicePhone)) {
                        MessageDialogs.showContactUsDialog(
                                sypi.pluginConfig,
                                "register",
                                response.customerServicePhone,
                                response.message,
                                "verification_dismiss")
                    } else {
                        // no phone number returned, see if action can be used anyway
                        onRegistrationCreatedFallback(response)
                    }
                }
                "400" -> {
                    MessageDialogs.showMessageWithAnalytics(
                            sypi.pluginConfig,
                            "register",
                            response.message,
                            "Error")
                }
                else -> // default error message
                    MessageDialogs.showGenericErrorWithAnalytics(
                            sypi.pluginConfig,
                            "register")
            }
        } catch (e: Exception) {
            SypiLog.logStackTrace(e)
            MessageDialogs.showGenericErrorWithAnalytics(sypi.pluginConfig, "register")
        }
    }

    /**
     * Method to show an error dialog if register fails in any way.
     *
     * @param response response from current surface
     */
    fun showRegisterError(response: WalletApiResult) {
        val default: String =
                "Sorry, we were unable to complete your request at this time. Please try again."
        // Falls back to the fixed apology text when the response carries no message. That text
        // goes only into the analytics event, because the dialog itself is built from the
        // response.
        val alertMessage: String = response.getMessageOr(default)
        // The event is tagged with getAnalyticsEventName(), which is always "register us".
        sypi.pluginConfig.errorEvent(getAnalyticsEventName(), alertMessage).send()
        MessageDialogs.showError(response)
    }

    /**
     * Show the OTP channel picker, using the given [OtpPhoneAndDeliveryMethods].
     * @param otp information used to OTP modal
     */
    override fun showDeliveryMethods(otp: OtpPhoneAndDeliveryMethods) {
        // Passing this as the callback sends the picker's outcome back through this flow's
        // OtpCallback methods, such as showOtpEntry and handleResponse.
        val presenter: OtpPresenter = OtpPresenter(this, sypi, otp, null,
                OtpRequestType.REGISTRATION)
        sypi.screenController.showScreen(NavigationTarget.LOGIN, presenter)
    }

    override fun showOtpEntry(otp: OtpPhoneAndDeliveryMethods, isResend: Boolean) {
        val presenter = OtpVerifyPresenter(this, sypi, otp, isResend, null,
                OtpRequestType.REGISTRATION)
        sypi.screenController.showScreen(NavigationTarget.LOGIN, presenter)
    }

    override fun onClose() {
        sypi.intentRouter.closeFlow()
    }

    /**
     * OTP presenters return their results here, and those results go through the same status
     * routing as the first eligibility response.
     */
    override fun handleResponse(response: WalletApiResult) {
        handleResponseCode(response)
    }

    override fun getScreenTitle(): String {
        return sypi.styleService.getRef(
                "userRegistration",
                "header", "screenTitle").value
    }

    fun getAnalyticsEventName(): String {
        val region: String = "us"
        return "register $region"
    }

    fun onRegistrationCreated(response: WalletApiResult) {
        // Checks the action again, so a direct call with any other action shows the generic error
        // instead of creating a profile.
        if ("registration_create" == response.action) {
            sypi.intentRouter.createProfile(applyResponse)
        } else {
            MessageDialogs.showGenericErrorWithAnalytics(sypi.pluginConfig, "register")
        }
    }

    fun onRegistrationCreatedFallback(response: WalletApiResult) {
        if ("registration_create" == response.action) {
            sypi.intentRouter.createProfile(applyResponse)
        } else {
            MessageDialogs.showGenericErrorWithAnalytics(sypi.pluginConfig, "register")
        }
    }

    fun logFetchingCardInfo() {
        val matlogBuilder = sypi.pluginConfig.infoEvent(
                "fetching your credit card information for expedited registration").setLevel("1")
        matlogBuilder.send()
    }

    companion object {
        /**
         * Runs on the background thread. An "ssn" action with a 3xx code moves straight to
         * last-four SSN verification on the same thread; every other response is handed to the UI
         * thread.
         */
        private fun onRequestComplete(request: ApiRequest, flow: CardRegistrationFlow) {
            val response: WalletApiResult = WalletApiResult.buildResponse(request)
            if ("ssn" == response.action) {
                val statusCode = response.codeAsInt
                if (statusCode in 300..399) {
                    // Returning here keeps the SSN response from also being routed through
                    // processResponse.
                    flow.registerWithLast4Ssn()
                    return
                }
            }
            flow.sypi.runOnUiThread { processResponse(flow, response) }
        }

        private fun resetRegisterFlow(flow: CardRegistrationFlow) {
            // Uses cancelLoading rather than the hideLoading call that the normal response paths
            // make.
            flow.sypi.screenController.cancelLoading()
            MessageDialogs.showGenericErrorWithAnalytics(flow.sypi.pluginConfig, "register")
        }

        private fun processResponse(flow: CardRegistrationFlow, response: WalletApiResult) {
            flow.handleResponseCode(response)
        }
    }

    /**
     * The title used by the OTP screens is the userRegistration header screenTitle style value.
     */
    override fun getTitle(): String = getScreenTitle()
}
