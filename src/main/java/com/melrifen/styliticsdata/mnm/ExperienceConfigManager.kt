/*
 * Fetches experiment and feature flags from the experiences API and keeps them in memory for flag
 * lookups. fetch registers for app foreground events and starts the first request. On a later
 * foreground, the data is fetched again once it is at least an hour old. A failed request is
 * retried once after five seconds. If that retry also fails, foreground refreshes stop.
 */
package com.melrifen.styliticsdata.mnm

import androidx.lifecycle.Lifecycle
import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.network.NetworkResponse
import com.melrifen.styliticsdata.network.RetrofitBuilder
import com.melrifen.styliticsdata.util.AppLifecycleListener
import com.melrifen.styliticsdata.util.DataApiType
import com.melrifen.styliticsdata.util.DateTimeUtils
import com.melrifen.styliticsdata.util.IAppLifeCycleListener
import com.melrifen.styliticsdata.util.SharedPrefUtil
import java.util.Date
import java.util.Timer
import kotlin.concurrent.timerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object ExperienceConfigManager : IAppLifeCycleListener {


    /**
     * Starts empty and is replaced as a whole by each successful response. It is written from an
     * IO coroutine and read by the lookup methods.
     */
    internal var experienceResponseMap: Map<String, Any> = mutableMapOf()
    private var successDate: Date? = null
    /**
     * Reset only on success, so after one failed retry the next failure deregisters instead of
     * retrying.
     */
    private var currentRetryCount: Int = 0
    private var maxDataValidityInHours: Double = 1.0
    private val labelStyleKey = "exp.${ConfigManager.clientName()}.label-style"
    private val labelPresenceTestKey =
        "exp.${ConfigManager.clientName()}.label-presence-test"

    private fun mixAndMatchKey(): String = "exp.${ConfigManager.clientName()}.mix-and-match"

    fun fetch() {
        AppLifecycleListener.register(Lifecycle.Event.ON_START, this)
        fetchExperiencesConfig()
    }

    private fun fetchExperiencesConfig() {
        SharedPrefUtil.clearCrashLogger()
        CoroutineScope(Dispatchers.IO).launch {
            val response =
                RetrofitBuilder.dataApisRequest.experiences()
            when (response) {
                is NetworkResponse.Success -> {
                    // Records the time of this success, which refreshExperiencesData measures the
                    // data's age from.
                    successDate = Date()
                    experienceResponseMap = response.body as Map<String, Any>
                    currentRetryCount = 0
                }
                else -> checkForRetry()
            }

        }
    }

    fun isMixAndMatchEnabled(): Boolean {
        return if (experienceResponseMap.containsKey(mixAndMatchKey())) {
            // The value is cast to Boolean, and a missing key means disabled.
            experienceResponseMap.getValue(mixAndMatchKey()) as Boolean
        } else {
            false
        }
    }

    internal fun showWidget(dataApiType: DataApiType): Boolean =
        getTestPresenceAndroid(dataApiType) != "control"

    internal fun getTestPresenceAndroid(dataApiType: DataApiType): String? =
        experienceResponseMap[dataApiType.value]?.toString()?.lowercase()

    // Retries the fetch once after a delay; once retries are used up, stops refreshing on foreground.
    private fun checkForRetry() {
        if (currentRetryCount < 1) {
            // Runs on a Timer thread after 5000 ms.
            Timer().schedule(timerTask {
                currentRetryCount++
                fetchExperiencesConfig()
            }, 5000L)
        } else {
            AppLifecycleListener.deregister(Lifecycle.Event.ON_START, this)
        }
    }

    override fun foreground() {
        refreshExperiencesData()
    }

    fun refreshExperiencesData() {
        val timeDifferenceInHours =
            DateTimeUtils.timeDifferenceInHours(successDate, Date())
        // With the validity of 1.0, a gap of 0.5 hours skips the fetch and a gap of 1.0 refetches.
        if (timeDifferenceInHours >= maxDataValidityInHours) {
            fetchExperiencesConfig()
        }
    }
}
