/*
 * Static Gson helpers that deserialize from a JsonElement or a String into a Class, a Type or a
 * TypeToken. Each fromJson catches any exception, prints it and returns null, so null can mean
 * either bad input or JSON null. toJson catches nothing. A new Gson is created per call.
 */
package com.wellelor.boyweather.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ParserJson {

    /**
     * A TypeToken keeps generic type arguments, such as a list element type, that a Class cannot
     * carry.
     */
    public static <T> T fromJson(JsonElement jsonObject, TypeToken<T> type) {
        T t = null;
        try {
            t = new Gson().fromJson(jsonObject, type.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    public static <T> T fromJson(JsonElement jsonObject, Type type) {
        T t = null;
        try {
            t = new Gson().fromJson(jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    public static <T> T fromJson(JsonElement jsonObject, Class<T> type) {
        T t = null;
        try {
            t = new Gson().fromJson(jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    public static <T> T fromJson(String jsonString, TypeToken<T> type) {
        T t = null;

        try {
            t = new Gson().fromJson(jsonString, type.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;

    }

    public static <T> T fromJson(String jsonString, Class<T> type) {
        T t = null;
        try {
            t = new Gson().fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Unlike fromJson, any Gson exception propagates to the caller.
     */
    public static String toJson(Object t) {
         return new Gson().toJson(t);
    }

}
