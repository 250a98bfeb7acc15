/*
 * Binds a JSON string to a new object of the given class, using a fresh Gson on each call.
 */
package com.torvavio.tw.bbvegasj.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T JsonToBean(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
