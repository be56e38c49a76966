/*
 * Opens a file from the app's assets.
 */
package com.app.meta.sdk.internal.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    public static InputStream open(Context context, String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }
}
