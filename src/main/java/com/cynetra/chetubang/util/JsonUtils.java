/*
 * Wraps request data in an envelope with app_uuid, a fresh req_uuid, req_type and data, and
 * serializes it with Gson or org.json. It also offers Gson parsing helpers that return null
 * instead of throwing.
 */
package com.cynetra.chetubang.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * One shared Gson instance serves all calls; Gson may be used from several threads.
     */
    private static final Gson gson = new Gson();

    public static String getParams(HashMap<String, Object> data) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_uuid", "YOUR_APP_UUID");//应用的标识
        // A new random UUID is made on each call, so two calls with equal data still produce
        // different strings.
        params.put("req_uuid", UUID.randomUUID().toString());//请求的唯一标识
        // -1 is the req_type used when the caller gives none, the same as getParams(data, -1).
        params.put("req_type", -1);//默认值
        params.put("data", data);//请求参数

        return toJson(params);
    }

    public static String getParams(HashMap<String, Object> data, int req_type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_uuid", "YOUR_APP_UUID");//应用的标识
        params.put("req_uuid", UUID.randomUUID().toString());//请求的唯一标识
        params.put("req_type", req_type);//请求类型
        params.put("data", data);//请求参数

        return toJson(params);
    }

    /**
     * Same envelope built with org.json, so data is nested as a JSON object rather than a string.
     * Any exception while building is printed, and the fields added so far are still returned.
     */
    public static String getParams(JSONObject data) {
        JSONObject params = new JSONObject();
        try {
            params.put("app_uuid", "YOUR_APP_UUID");//应用的标识
            params.put("req_uuid", UUID.randomUUID().toString());//请求的唯一标识
            params.put("req_type", -1);//默认值
            params.put("data", data);//请求参数
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * Takes a Type so that generic targets such as a TypeToken for a List can be parsed. Malformed
     * JSON or a type mismatch prints the exception and returns null.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        T t = null;
        try {
            t = gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T t = null;
        try {
            t = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
