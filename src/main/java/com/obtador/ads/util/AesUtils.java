/*
 * AES/CBC/PKCS5Padding encryption with a text key and IV.
 */
package com.obtador.ads.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {

    /**
     * Key and IV are the UTF-8 bytes of the strings; AES needs a 16, 24 or 32 byte key and CBC a
     * 16 byte IV, or init throws.
     */
    public static byte[] encrypt(byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 padding fills to a multiple of 16 bytes: 20 input bytes give 32, and 16 give 32 as
        // well, since a full block of padding is added.
        return cipher.doFinal(data);
    }
}
