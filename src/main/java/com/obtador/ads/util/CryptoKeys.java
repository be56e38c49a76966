/*
 * The AES key and IV for "aesgzip" request bodies: placeholders of valid lengths (16 bytes each),
 * to be replaced with the real values.
 */
package com.obtador.ads.util;

public final class CryptoKeys {

    public static String getKey() {
        return "YOUR_ADS_AES_KEY";
    }

    public static String getIv() {
        return "YOUR_ADS_AES_IV_";
    }
}
