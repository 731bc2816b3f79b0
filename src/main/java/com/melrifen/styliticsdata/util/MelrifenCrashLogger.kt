/*
 * Captures uncaught exceptions, saves each stack trace in shared preferences and posts it with
 * device and request details through MelrifenData.crashes. initialize installs a handler that
 * wraps the existing default handler, then resends any report left from an earlier run. A
 * successful send clears the stored log, and a failed one triggers a single delayed retry that
 * rereads that log.
 */
package com.melrifen.styliticsdata.util

import com.melrifen.styliticsdata.MelrifenData
import com.melrifen.styliticsdata.network.NetworkResponse
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MelrifenCrashLogger : IUUIDGenerator {

    private const val CRASH_LOG = "crash_log"
    /**
     * Set only after the handler is registered, so a call made while Do Not Track is on leaves it
     * false and a later call can still register.
     */
    private var isInitialized = false
    private var retryCount = 0

    fun initialize() {
        if (!isInitialized) {
            if (DoNotTrackManager.isDoNotTrackEnabled()) {
                // Do not register UncaughtExceptionHandler if Do Not Track is enabled
                return
            }
            // The previous default handler is kept and called afterwards in a finally block, so it
            // still runs even if reporting throws.
            Thread.setDefaultUncaughtExceptionHandler(HandleUncaughtException(Thread.getDefaultUncaughtExceptionHandler()))
            isInitialized = true

            val crashReport = SharedPrefUtil.getCrashLog(CRASH_LOG)
            crashReport?.let {
                sendCrashReportToServer(it)
            }
        }
    }

    private fun handleCrash(throwable: Throwable) {
        val crashReport = with(StringWriter()) {
            throwable.printStackTrace(PrintWriter(this))
            toString()
        }

        // Saved before sending so the report outlives the process if the send never finishes;
        // initialize resends it on the next start.
        SharedPrefUtil.saveCrashLog(CRASH_LOG, crashReport)
        sendCrashReportToServer(crashReport)
    }

    fun sendCrashReportToServer(crashReport: String) {
        val requestInfo = SharedPrefUtil.getRequestInfo("request_info")
        val requestUrl = SharedPrefUtil.getUrl("request_url")

        val queryParamsData = mutableMapOf<String, Any>()
        queryParamsData["sdk_version_name"] = "1.7.2"
        queryParamsData["device_details"] = DeviceUtility.deviceDetails()

        requestInfo?.let {
            // The url is written into the stored request info map itself; without request info,
            // only the url is sent under request_info.
            requestUrl?.let { url -> it["url"] = url }
            queryParamsData["request_info"] = it
        } ?: run {
            requestUrl?.let { queryParamsData["request_info"] = mutableMapOf("url" to it) }
        }

        queryParamsData["stacktrace"] = crashReport
        queryParamsData["uuid"] = getUUID()

        CoroutineScope(Dispatchers.IO).launch {
            MelrifenData.crashes(queryParamsData) { networkResponse ->
                when (networkResponse) {
                    is NetworkResponse.Success -> {
                        SharedPrefUtil.clearCrashLogger()
                    }
                    is NetworkResponse.ApiError -> {
                        retryApiCall()
                    }
                    is NetworkResponse.NetworkError -> {
                        retryApiCall()
                    }
                }
            }
        }
    }

    fun retryApiCall() {
        // retryCount is never reset, so at most one retry is scheduled for the life of the
        // process.
        if (retryCount < 1) { // retry at most once
            retryCount++
            CoroutineScope(Dispatchers.IO).launch {
                delay(30000L) // 30 sec delay

                // Rereads the stored log rather than reusing the first report, so nothing is sent
                // if a success cleared it meanwhile.
                val crashReport = SharedPrefUtil.getCrashLog(CRASH_LOG)
                crashReport?.let { sendCrashReportToServer(it) }
            }
        }
    }

    class HandleUncaughtException(private val uncaughtExceptionHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            try {
                handleCrash(throwable)
            } finally {
                uncaughtExceptionHandler?.uncaughtException(thread, throwable)
            }
        }
    }

}
