/*
 * Sends GET and POST requests over HttpURLConnection on one lazily created background thread while
 * the caller blocks for the result. get and postJson submit executeGet or executePost and wait on
 * the Future, so requests run one at a time. Each request opens an instrumented connection, sets
 * headers, reads the body through readResponseBody, and disconnects in finally. Exceptions inside
 * the try become a response with code 500 and the exception message.
 */
package co.ixleza.sdk

import com.dynatrace.android.callback.Callback
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.nio.charset.StandardCharsets
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HttpClient2(): Dispatchable {
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    override fun get(url: URL, sdkVersion: String): HttpResponse2? {
        // Exceptions thrown outside executeGet's try, such as when opening the connection, reach
        // the caller wrapped in ExecutionException from get().
        return executor.submit<HttpResponse2> { executeGet(url, sdkVersion, this) }?.get();
    }

    private fun executeGet(url: URL, sdkVersion: String, httpClient: HttpClient2): HttpResponse2 {
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
        Callback.openConnection(connection)
        val casted = connection as HttpURLConnection

        // Only GET sends these SDK headers; POST sends the JSON headers from configureConnection
        // instead.
        val map = HashMap<String, String>()
        map["X-SDK-Version"] = sdkVersion
        map["X-SDK-Platform"] = "android"

        for (key in map.keys){
            casted.setRequestProperty(key, map[key])
        }

        try {
            casted.requestMethod = "GET"
            return HttpResponse2(Callback.getResponseCode(casted), httpClient.readResponseBody(casted))
        } catch (e: Exception) {
            return HttpResponse2(500, e.message)
        } finally {
            // Runs after the body has been read into a String, so the connection can be released.
            casted.disconnect()
        }
    }

    /**
     * The 3000 ms timeouts apply only to POST; GET keeps the connection defaults. doOutput must be
     * true for the body to be written.
     */
    private fun configureConnection(connection: HttpURLConnection){
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        connection.doInput = true
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; utf-8");
        connection.setRequestProperty("Accept", "application/json");
    }

    override fun postJson(url: URL, jsonString: String): HttpResponse2? {
        return executor.submit<HttpResponse2> { executePost(url, this, jsonString) }?.get();
    }

    private fun executePost(url: URL, httpClient: HttpClient2, jsonString: String): HttpResponse2 {
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
        Callback.openConnection(connection)
        val casted = connection as HttpURLConnection
        try {
            casted.requestMethod = "POST";
            httpClient.configureConnection(casted)

            // use closes the stream after writing, before the response code is read.
            Callback.getOutputStream(casted as URLConnection).use { os ->
                val input: ByteArray = jsonString.toByteArray(Charsets.UTF_8)
                os.write(input, 0, input.size)
            }

            return HttpResponse2(Callback.getResponseCode(casted), httpClient.readResponseBody(casted))
        } catch (e: Exception) {
            return HttpResponse2(500, e.message)
        } finally {
            casted.disconnect()
        }
    }

    override fun readResponseBody(httpURLConnection: HttpURLConnection): String {
        val responseCode = Callback.getResponseCode(httpURLConnection)
        // Codes below 400 read the normal stream; codes of 400 and above read errorStream.
        val stream =  if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
            BufferedInputStream(Callback.getInputStream(httpURLConnection as URLConnection))
        } else {
            BufferedInputStream(httpURLConnection.errorStream)
        };
        // Reads the whole body as UTF-8 text with an 8 KiB buffer, then closes the stream.
        return BufferedReader(
            InputStreamReader(stream, StandardCharsets.UTF_8),
            8
                * 1024
        ).use { it.readText() }
    }

}
