/*
 * Resolves a file name inside a cache directory.
 */
package com.obtador.ads.util;

import java.io.File;

public final class FileHelper {

    public static File getFile(File dir, String name) {
        return new File(dir, name);
    }
}
