/*
 * Unpacks a zip of PNG images into the app cache and serves them as decoded bitmaps. ensureReady
 * first tries to extract a zip already in the cache. If that fails, it downloads the zip on a
 * background coroutine, writes it to the cache, tries extraction again and passes the result to
 * the callback. getBitmap only works after a successful extraction has set extractedPath, and it
 * keeps each decoded image by name.
 */
package com.evreren.mobile_sdk.doctor_app

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.evreren.mobile_sdk.api_data.ApiClient
import com.evreren.mobile_sdk.configurations.HttpMethod
import com.evreren.mobile_sdk.extensions.unzip
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DoctorAppManager(private val context: Application) {
    private val apiClient = ApiClient()
    /**
     * Stays null until extractAssets succeeds, and getBitmap returns null while it is null.
     */
    private var extractedPath: String? = null
    /**
     * Holds only bitmaps that decoded, so a name whose decode failed is tried again on each call.
     */
    private val bitmapCache = HashMap<String, Bitmap>()

    fun ensureReady(completion: (Boolean) -> Unit) {
        if (extractAssets()) {
            // On this path the callback runs at once on the caller's thread; on the download path
            // it runs on a Default dispatcher thread.
            completion(true)
        } else {
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    val response = apiClient.request(
                        url = "https://assets.example/artifactory/files/doctor-app-assets/android/2.0/doctor_app.zip",
                        method = HttpMethod.GET,
                        data = hashMapOf(),
                        headers = null,
                        metricsEnabled = false) as HttpResponse
                    val inputStream: InputStream = response.call.body()
                    val zipFile = File(context.cacheDir.absolutePath + "/px/doctor_app_2.0.zip")
                    FileOutputStream(zipFile).use { output ->
                        inputStream.copyTo(output)
                    }
                } catch (e: Exception) {
                    // Download failures are ignored; the completion reports whether extraction succeeded.
                }
                notifyReady(completion)
            }
        }
    }

    private fun notifyReady(completion: (Boolean) -> Unit) {
        completion(extractAssets())
    }

    fun getBitmap(name: String): Bitmap? {
        bitmapCache[name]?.let { return it }

        val path = extractedPath ?: return null
        // For example, the name "icon" maps to "<extractedPath>/icon.png".
        val file = File("$path/$name.png")
        if (!file.exists()) return null

        return BitmapFactory.decodeFile(file.absolutePath)?.also {
            bitmapCache[name] = it
        }
    }

    /**
     * Any exception from unzip makes this return false and leaves extractedPath as it was. The zip
     * path here matches the one ensureReady downloads to.
     */
    fun extractAssets(): Boolean {
        return try {
            val zipFile = File(context.cacheDir.absolutePath + "/px/doctor_app_2.0.zip")
            val outputDir = context.cacheDir.absolutePath + "/px/doctor_app/2.0"
            unzip(zipFile, outputDir)
            extractedPath = outputDir
            true
        } catch (e: Exception) {
            false
        }
    }
}
