/*
 * Lazily builds a shared pair of RSA ciphers from the public key of a certificate downloaded over
 * the network. getInstance caches a ready instance. If download or setup fails, it returns a
 * not-ready instance whose encrypt and decrypt return null, and the next call tries again. Each
 * cipher is locked while it is used.
 */
package com.obrito.plugin;

import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Base64;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public final class RsaEncryptor {
    private static final String RSA = "RSA";
    public static RsaEncryptor instance;

    public final Cipher decryptCipher;
    public final Cipher encryptCipher;

    public final boolean ready;

    /**
     * Not-ready placeholder with both ciphers null, which is why encrypt and decrypt check ready
     * before locking them.
     */
    public RsaEncryptor() {
        decryptCipher = null;
        encryptCipher = null;
        ready = false;
    }

    public static synchronized RsaEncryptor getInstance() {
        // Only a ready instance is reused; a failed one is rebuilt on the next call.
        if (instance != null && instance.isReady()) {
            return instance;
        }

        // The download blocks, so a main-thread call throws before any network work. A cached
        // ready instance is still returned on the main thread.
        if (UiThreadUtil.isOnMainThread()) {
            throw new NetworkOnMainThreadException();
        }

        // The placeholder is stored first, so if a later step throws, the caller still gets a
        // non-null, not-ready instance.
        instance = new RsaEncryptor();
        InputStream keyStream = null;
        try {
            // The ciphers use the public key of a downloaded certificate
            HttpURLConnection connection = (HttpURLConnection) new URL("https://static.cert-host.example/tipf.cer").openConnection();
            // 30 seconds becomes 30000, the int milliseconds that setConnectTimeout takes.
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(30));
            keyStream = connection.getInputStream();
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(keyStream);
            PublicKey publicKey = certificate.getPublicKey();
            // Both ciphers use the "RSA" transformation and the same public key, one for each
            // mode.
            Cipher e = Cipher.getInstance(RSA);
            e.init(Cipher.ENCRYPT_MODE, publicKey);
            Cipher d = Cipher.getInstance(RSA);
            d.init(Cipher.DECRYPT_MODE, publicKey);
            // The encryption cipher goes first, matching the parameter order of the two-argument
            // constructor.
            instance = new RsaEncryptor(e, d);
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        } finally {
            if (keyStream != null) {
                try {
                    keyStream.close();
                } catch (IOException io) {
                    // quiet
                }
            }
        }

        return instance;
    }

    public RsaEncryptor(Cipher encryptCipher, Cipher decryptCipher) {
        this.encryptCipher = encryptCipher;
        this.decryptCipher = decryptCipher;
        this.ready = true;
    }

    public boolean isReady() {
        return ready;
    }


    public String encrypt(String value) throws BadPaddingException, IllegalBlockSizeException {
        // Null or empty input returns null. Otherwise the UTF-8 bytes are encrypted in one doFinal
        // call and returned as Base64 text with default flags.
        if (ready && !TextUtils.isEmpty(value)) {
            // A Cipher is not thread-safe, so the shared cipher is locked for the doFinal call.
            synchronized (encryptCipher) {
                byte[] encrypted = encryptCipher.doFinal(value.getBytes(ApiRequest.UTF8));
                return new String(Base64.encode(encrypted, 0), ApiRequest.UTF8);
            }
        }
        return null;
    }

    /** The reverse of encrypt: null when not ready or when the value is null or empty. */
    public String decrypt(String value) throws BadPaddingException, IllegalBlockSizeException {
        if (ready && !TextUtils.isEmpty(value)) {
            synchronized (decryptCipher) {
                // Expects Base64 text like that from encrypt. doFinal's exceptions reach the
                // caller.
                byte[] decrypted = decryptCipher.doFinal(Base64.decode(value, 0));
                return new String(decrypted, ApiRequest.UTF8);
            }
        }
        return null;
    }
}
