/*
 * Reads a whole stream into a string and closes it.
 */
package com.app.meta.sdk.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StreamUtils {

    public static String readString(InputStream inputStream) throws IOException {
        // Defaults to UTF-8 decoding.
        return readString(inputStream, StandardCharsets.UTF_8);
    }

    public static String readString(InputStream inputStream, Charset charset) throws IOException {
        // The try-with-resources closes the caller's stream even when a read throws, so the stream
        // cannot be used afterwards.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All bytes are collected first and decoded once, so a multi-byte character split
            // across two 4096-byte reads is still decoded whole; an empty stream gives an empty
            // string.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), charset);
        }
    }
}
