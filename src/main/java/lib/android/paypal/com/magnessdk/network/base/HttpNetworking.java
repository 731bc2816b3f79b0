/*
 * Sends a CBOR-encoded body as an HTTPS POST to a set URI and keeps the response body and the
 * correlation-id header for later reading. Callers first call setUri and setHeader, then execute,
 * then read getResponseContent and getPayPalDebugId, which return state left by the latest
 * execute. Firebase Performance and Dynatrace callbacks instrument the connection, and a TLS
 * socket factory is built once per instance.
 */
package lib.android.paypal.com.magnessdk.network.base;

import android.net.Uri;

import com.dynatrace.android.callback.Callback;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import lib.android.paypal.com.magnessdk.HttpMethod;
import lib.android.paypal.com.magnessdk.NetworkConfig;
import lib.android.paypal.com.magnessdk.NetworkError;
import lib.android.paypal.com.magnessdk.StreamUtils;
import lib.android.paypal.com.magnessdk.log.Logger2;

class HttpNetworking implements MagnesNetworking {

    private byte[] responseContent;
    private String correlationId = null;
    private Uri uri;
    /**
     * Built during construction, so an SSLException here makes the constructor throw, which is why
     * it declares Exception.
     */
    private final TlsSocketFactory socketFactory = createSslSocketFactory();
    private Map<String, String> headers = new HashMap<String, String>();

    public HttpNetworking() throws Exception {
    }

    private TlsSocketFactory createSslSocketFactory() throws SSLException {
        return TlsSocketFactory.create();
    }

    @Override
    public int execute(byte[] cborBytes) {
        // Starts as the failed code so that an exception thrown before a response code is read
        // still returns it.
        int status = NetworkError.HTTP_STATUS_FAILED.getCode();
        HttpsURLConnection urlConnection = null;
        OutputStream os = null;
        BufferedInputStream in = null;

        try {
            // setUri must have been called first; a null uri throws here, is caught, and the
            // failed code is returned.
            final URL url = new URL(uri.toString());
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            Callback.openConnection(connection);
            urlConnection = (HttpsURLConnection) connection;

            urlConnection.setReadTimeout(NetworkConfig.HTTP_READ_TIMEOUT.getValue());
            urlConnection.setConnectTimeout(NetworkConfig.HTTP_CONNECT_TIMEOUT.getValue());

            urlConnection.setRequestMethod(HttpMethod.POST.toString());
            urlConnection.setSSLSocketFactory(socketFactory);
            urlConnection.setDoOutput(true);
            // Fixed-length streaming sends exactly cborBytes.length bytes without buffering the
            // whole body first.
            urlConnection.setFixedLengthStreamingMode(cborBytes.length);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey().toString(),
                        entry.getValue().toString());
            }
            os = Callback.getOutputStream((URLConnection) urlConnection);
            os.write(cborBytes);
            os.flush();
            status = Callback.getResponseCode(urlConnection);
            // Read for every status, so getPayPalDebugId also works after a non-200 response; it
            // is null when the header is absent.
            correlationId = urlConnection.getHeaderField("correlation-id");

            if (status == 200) {
                in = new BufferedInputStream(Callback.getInputStream((URLConnection) urlConnection));

                // Copies the body in chunks until read returns -1; with a 1024-byte buffer, a
                // 2500-byte body takes reads of 1024, 1024 and 452.
                byte[] data = new byte[NetworkConfig.READ_BYTE.getValue()];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = in.read(data)) != -1) {
                    byteArrayOutputStream.write(data, 0, len);
                }
                responseContent = byteArrayOutputStream.toByteArray();

            } else {
                // Non-200 responses store an empty array; after an exception, the previous value
                // stays in place.
                responseContent = new byte[0];
            }

        } catch (Exception e) {
            Logger2.log(getClass(), 3, e);
            // Any failure reports the failed status, even after a response code was read
            status = NetworkError.HTTP_STATUS_FAILED.getCode();
        } finally {
            // Runs on every path, so streams close before the connection is disconnected.
            StreamUtils.close(getClass(), in);
            StreamUtils.close(getClass(), os);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return status;
    }

    @Override
    public String getPayPalDebugId() {
        return correlationId;
    }

    @Override
    public byte[] getResponseContent() {
        return responseContent;
    }

    @Override
    public void setHeader(Map<String, String> headers) {
        // Replaces the whole map rather than merging; execute sends each entry as a request
        // property.
        this.headers = headers;
    }

    @Override
    public void setUri(Uri uri) {
        this.uri = uri;
    }

}
