/*
 * Gzip-compresses a request body's UTF-8 text.
 */
package com.obtador.ads.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {

    /**
     * A null text throws NullPointerException; an empty string still gives a valid gzip stream
     * with a header and a trailer.
     */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the GZIPOutputStream at the end of the try block writes the gzip trailer, so bos
        // is read only after it is complete.
        try (GZIPOutputStream out = new GZIPOutputStream(bos)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }
}
