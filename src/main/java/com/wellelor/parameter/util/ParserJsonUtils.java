package com.wellelor.parameter.util;

import com.google.gson.Gson;

/**
 * JSON解析，解析失败时返回null
 */
public class ParserJsonUtils {

    public static <T> T fromJson(String jsonString, Class<T> type) {
        T t = null;
        try {
            t = new Gson().fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
