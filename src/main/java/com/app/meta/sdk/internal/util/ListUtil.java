/*
 * List helpers.
 */
package com.app.meta.sdk.internal.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    /**
     * A new list with the same items, so callers cannot change the original; empty for null.
     */
    public static <T> ArrayList<T> copyOf(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }
}
