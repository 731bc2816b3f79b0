/*
 * Builds and sends the SDK's install event. logAppInstallEvent hands the map from
 * appInstallPayload to MIClient.logEvent under the name sdk_install. The payload reads the host
 * app's package info and a stored SDK identifier from MovableRepository, and the calling thread
 * blocks while that identifier loads on the IO dispatcher. getAppInstall reports whether sending
 * the install event is still enabled.
 */
package com.solsario.inked.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.solsario.inked.MIClient
import com.solsario.inked.MovableApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

private val repository: MovableRepository = MovableApp.repository

@SuppressLint("NewApi")
fun logAppInstallEvent(installType: InstallType) {
    MIClient.logEvent(
        "sdk_install",
        appInstallPayload(MovableApp.context, installType),
    )
}

/**
 * The version name becomes an empty string when the package has none, and date_installed holds
 * epoch milliseconds taken when the map is built.
 */
fun appInstallPayload(
    context: Context,
    installType: InstallType,
): Map<String, Any> {
    val packageInfo = getPackageInfoCompat(
        packageManager = context.packageManager,
        packageName = context.packageName,
        flags = 0,
    )

    return mapOf(
        "sdk_installed" to true,
        "app_version" to (packageInfo.versionName ?: ""),
        "sdk_version" to "1.6.1",
        "date_installed" to System.currentTimeMillis(),
        "sdk_install_type" to when (installType) {
            is InstallType.ORGANIC -> "organic"
            is InstallType.DEFERRED -> "deferred"
        },
        "sdk_identifier" to runBlocking { sdkIdentifier() },
    )
}

private suspend fun sdkIdentifier() = CoroutineScope(Dispatchers.IO).async {
    repository.sdkIdentifier()
}.await()

suspend fun getAppInstall() = CoroutineScope(Dispatchers.IO).async {
    repository.isSaveAppInstallEnabled()
}.await()

/**
 * Uses the PackageInfoFlags overload on API 33 and up, and the int overload below that.
 */
private fun getPackageInfoCompat(
    packageManager: PackageManager,
    packageName: String,
    flags: Int,
): PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
} else {
    packageManager.getPackageInfo(packageName, flags)
}
