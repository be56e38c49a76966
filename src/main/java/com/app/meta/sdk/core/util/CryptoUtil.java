/*
 * AES/CBC/PKCS5Padding for the request and response bodies. The settings id gives the key bytes
 * and the settings value the IV bytes (UTF-8, 16 characters each for AES-128).
 */
package com.app.meta.sdk.core.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static byte[] encrypt(byte[] data, String id, String value) throws IOException {
        return run(Cipher.ENCRYPT_MODE, data, id, value);
    }

    public static byte[] decrypt(byte[] data, String id, String value) throws IOException {
        return run(Cipher.DECRYPT_MODE, data, id, value);
    }

    /**
     * A bad key, IV or body (an empty key included) surfaces as an IOException, so an OkHttp call
     * fails as a network error.
     */
    private static byte[] run(int mode, byte[] data, String id, String value) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(id.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(value.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
