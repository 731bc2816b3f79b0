/*
 * Runs one request built from the parameters and reports the outcome through onError, passing null
 * for a 2xx status and an exception otherwise.
 */
package co.ixleza.sdk

import java.io.IOException
import java.net.HttpURLConnection

internal class HttpPostTask(
    private val owner: EventBuilder,
    private val params: List<Pair<String, String>>,
    private val config: Environment,
    private val onError: (Exception?) -> Unit,
) : () -> Unit by {
    try {
        val url  = owner.buildUrl(params, config)
        try {
            // Open a connection to the URL
            val connection = (url.openConnection() as HttpURLConnection)
            try {
                // Get the response code
                val responseCode = connection.responseCode
                // Reading responseCode makes the connection perform the request; for example, 204
                // reports null and 404 reports an IOException.
                if (responseCode in 200..299) onError(null)
                else onError(IOException("Bad server response: $responseCode"))
            } finally {
                // disconnect runs whether the status check succeeds or throws.
                connection.disconnect()
            }
        } catch (e: Exception) {
            println("Connection error: $e")
            onError(e)
        }
    } catch (e: Exception) {
        println("Error constructing request: $e")
        onError(e)
    }
}
