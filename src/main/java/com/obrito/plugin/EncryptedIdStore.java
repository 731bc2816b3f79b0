package com.obrito.plugin;

import android.text.TextUtils;

import com.obrito.plugin.utility.SypiLog;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Encrypts, decrypts and stores an id.
 */
public class EncryptedIdStore {
    public UserSession session;
    public BackgroundExecutor encryptor;
    public final PlugInCore host;

    /**
     * {@link #initialize()} must be called before calling the crypto methods.
     *
     * @param host host app
     */
    public EncryptedIdStore(PlugInCore host) {
        this.host = host;
    }

    /**
     * Looks up the crypto provider and the session from the host.
     */
    public void initialize() {
        // Before this runs encryptor is null, and isCryptoReady catches the resulting exception
        // and returns false.
        this.encryptor = host.getConfigManager().getSdkClient();
        this.session = host.getSessionManager();
    }


    /**
     * Get and return the value previously stored on the client.
     *
     * @return the value previously stored, otherwise the empty string ("")
     */
    public String loadStoredId() {
        // '@' is turned back into newline, reversing the replacement made in storeId.
        return PrefsStore
                .getString2("Id", "")
                .replace('@', '\n');
    }

    /**
     * Store encrypted value, or clear the stored one when the value is empty.
     *
     * @param encryptedValue encrypted option Id
     */
    public void storeId(String encryptedValue) {
        if (!TextUtils.isEmpty(encryptedValue)) {
            // Newlines are stored as '@'; loadStoredId restores them.
            encryptedValue = encryptedValue.replace('\n', '@');
            PrefsStore.edit2()
                    .putString("Id", encryptedValue)
                    .commit();
        } else {
            // Null and empty values both remove the stored id.
            clearStoredId();
        }
    }

    /**
     * Clears any persisted Stored Id.
     */
    public void clearStoredId() {
        PrefsStore.edit2()
                .remove("Id")
                .commit();
    }

    /**
     * Returns <code>true</code> if the crypto is initialized and usable, otherwise <code>false</code>.
     *
     * @return <code>true</code> if the crypto is initialized and usable, otherwise <code>false</code>
     */
    public boolean isCryptoReady() {
        try {
            // Any failure, including a missing encryptor, is reported as not ready.
            return encryptor.getCrypto().isReady();
        } catch (Throwable t) {
            SypiLog.logStackTrace(t);
        }

        return false;
    }

    /**
     * Apply encryption to the specified value.
     *
     * @param value the plain-text value to be encrypted
     * @return the encrypted value, or <code>null</code> if the crypto is not ready or the value is empty
     * @throws BadPaddingException       if the crypto reports bad padding
     * @throws IllegalBlockSizeException if the crypto reports an illegal block size
     */
    public String encryptValue(String value) throws BadPaddingException, IllegalBlockSizeException {
        if (isCryptoReady() && !TextUtils.isEmpty(value)) {
            return encryptor.getCrypto().encrypt(value);
        }

        return null;
    }

    /**
     * Apply decryption to the specified value.
     *
     * @param encryptedValue the encrypted value to be decrypted
     * @return the decrypted value, or <code>null</code> if the crypto is not ready or decryption failed
     */
    public String decryptValue(String encryptedValue) {
        // Unlike encryptValue, crypto errors here return null instead of throwing.
        if (!isCryptoReady()) {
            return null;
        }

        try {
            return encryptor.getCrypto().decrypt(encryptedValue);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            SypiLog.logStackTrace(e);
        }

        return null;
    }

    /**
     * Encrypt the given value and store the result.
     *
     * @param option unencrypted option value
     * @return encrypted Id value
     * @throws BadPaddingException       if the crypto reports bad padding
     * @throws IllegalBlockSizeException if the crypto reports an illegal block size
     */
    public String encryptAndStore(String option) throws BadPaddingException, IllegalBlockSizeException {
        String encrypted = encryptValue(option);

        // When encryptValue returns null (crypto not ready, or empty input), this clears any
        // existing stored id.
        storeId(encrypted);
        return encrypted;
    }

    // The names the forms use for encryptValue: these return null where encryptValue throws.

    public String encrypt(String value) {
        try {
            return encryptValue(value);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            SypiLog.logStackTrace(e);
            return null;
        }
    }

    public String encryptNumber(String value) {
        return encrypt(value);
    }

    public String encryptAlternate(String value) {
        return encrypt(value);
    }

    public String encode(String value) {
        return encrypt(value);
    }

    public String sanitize(String value) {
        return encrypt(value);
    }

    public String transform(String value) {
        return encrypt(value);
    }

    /** The stored user id, as it is sent (encrypted). */
    public String getUsername() {
        return loadStoredId();
    }

    public void clear() {
        clearStoredId();
    }
}
