/*
 * Room type converter between a list of strings and its JSON text, through Gson; null stays null
 * on the way in and reads back as an empty list.
 */
package com.app.meta.sdk.core.meta.install;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ListConverter {

    private static final Gson gson = new Gson();

    @TypeConverter
    public static String toJson(List<String> list) {
        return list == null ? null : gson.toJson(list);
    }

    @TypeConverter
    public static ArrayList<String> fromJson(String json) {
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }
}
