package com.solsario.inked.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.solsario.inked.MovableApp
import com.solsario.inked.data.InstallType
import com.solsario.inked.data.MovableRepository
import com.solsario.inked.data.Region
import com.solsario.inked.data.currentDispatcher
import com.solsario.inked.data.getAppInstall
import com.solsario.inked.data.logAppInstallEvent
import com.solsario.inked.network.api.getBehavioralAPIAuthentication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Path prefixes of the SDK's own links; a link on one of them is resolved wherever it is hosted. */
val possibleMIPaths = listOf("/p/")

private val rulesPicKeyPattern = Regex("[?&]mi_rpk=([^&#]+)")

/** Verifies the API key, then logs the install once, unless the app turned that event off. */
fun initializeSDK() {
    val repository = MovableApp.repository
    getBehavioralAPIAuthentication(MovableApp.context, repository, Region.US)
    CoroutineScope(currentDispatcher).launch {
        if (getAppInstall()) {
            repository.saveAppInstallEnabled(false)
            logAppInstallEvent(InstallType.ORGANIC)
        }
    }
}

fun createDate(): Long = System.currentTimeMillis()

/** Keeps the rules pic key (mi_rpk) of a link the resolver passes, for the order completed event. */
fun matchRulesPicKey(url: String) {
    rulesPicKeyPattern.find(url)?.let { match ->
        runBlocking { MovableApp.repository.saveRulesPicKey(match.groupValues[1]) }
    }
}

object Utils {
    // The app's manifest meta-data the SDK reads.
    private const val API_KEY = "com.solsario.inked.API_KEY"
    private const val ACCEPTED_DOMAINS = "com.solsario.inked.ACCEPTED_DOMAINS"
    private const val API_HOST = "com.solsario.inked.API_HOST"

    /** Saves the API key the app's manifest gives, for the verification that start() makes. */
    fun readApiKey(context: Context) {
        val apiKey = metaData(context)?.get(API_KEY)?.toString() ?: ""
        runBlocking { MovableRepository(context).saveApiKey(apiKey) }
    }

    /** The domains (comma-separated in the manifest) whose wrapped links may be resolved. */
    fun acceptedDomains(context: Context): List<String> =
        metaData(context)?.getString(ACCEPTED_DOMAINS)?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?: emptyList()

    /** The region's verification URL, moved to the host the manifest names (API_HOST), if it names one. */
    fun apiUrl(context: Context, url: String): String {
        val host = metaData(context)?.getString(API_HOST)?.toHttpUrlOrNull() ?: return url
        return url.toHttpUrl().newBuilder().scheme(host.scheme).host(host.host).port(host.port).build().toString()
    }

    /** A link that is not on one of the SDK's own paths, so may wrap one of its links. */
    fun isWrappedLink(url: String): Boolean = !containsPath(url, possibleMIPaths)

    fun containsPath(url: String, paths: List<String>): Boolean {
        val path = url.toHttpUrlOrNull()?.encodedPath ?: return false
        return paths.any { path.startsWith(it) }
    }

    fun canHandleDomain(url: String, domains: List<String>): Boolean {
        val host = url.toHttpUrlOrNull()?.host ?: return false
        return domains.any { host == it || host.endsWith(".$it") }
    }

    fun movableUserAgent(context: Context): String =
        "inked/1.6.1 (${context.packageName}; Android ${Build.VERSION.RELEASE})"

    private fun metaData(context: Context): Bundle? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
}
