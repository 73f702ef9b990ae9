/*
 * Thin wrappers over fastjson for parsing server responses, single objects, lists and maps, and
 * for turning objects back into JSON text.
 */
package com.privofen.game.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.privofen.game.network.model.JsonData;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    public static <T> JsonData<T> parseNetworkResponse(String jsonStr, TypeReference<JsonData<T>> type) {
        return JSON.parseObject(jsonStr, type);
    }

    /**
     * 解析网络响应
     */
    @Deprecated
    public static <T> JsonData<T> parseNetworkResponse(String jsonStr, Class<? extends T> clazz) {
        // With T erased, the data field comes back as generic JSON values, so it is serialized
        // again and reparsed into clazz.
        JsonData<T> data = JSON.parseObject(jsonStr, new TypeReference<JsonData<T>>(){});
        data.setData(JSON.parseObject(JSON.toJSONString(data.getData()), clazz));
        return data;
    }

    public static <T> T parseJson(String text, Class<? extends T> clz) {
        return JSON.parseObject(text, clz);
    }

    public static <T> T parseJson(String text, Type type) {
        return JSON.parseObject(text, type);
    }

    /**
     * 解析 List<T> 类型 Json
     * @param <T> List<T> 中的 T
     */
    public static <T> List<T> parseListJson(String text, Class<T> clz) {
        // Parses a JSON array into a list whose elements are built as clz.
        return JSON.parseArray(text, clz);
    }

    /**
     * 解析 Map<String, T> 类型 json
     */
    public static <T>Map<String, T> parseMapJson(String text) {
        Map<String, T> map = null;
        try {
            // On a parse failure the trace is printed and null is returned, never an exception.
            map = JSON.parseObject(text, new TypeReference<Map<String, T>>(){});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 解析 List<Map<String, T>> 类型 json
     * @param text json 字符串
     * @param T List<Map<String, T>> 中的 T
     */
    public static <T> List<Map<String, T>> parseListMapJson(String text, Class<T> T) {
        List<Map<String, T>> list = null;
        try {
            // As in parseMapJson, a parse failure prints the trace and leaves null as the result.
            list = JSON.parseObject(text, new TypeReference<List<Map<String, T>>>(){});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String convert2Json(Object obj) {
        if (obj == null) {
            return null;
        }
        // DisableCircularReferenceDetect writes an object that appears twice in full each time,
        // instead of emitting fastjson's $ref references.
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static String convert2ListJson(List list) {
        StringBuilder builder = new StringBuilder("[");
        for (Object item : list) {
            // Null items are dropped, so a list of A, null, B yields "[A,B]", with each item's own
            // JSON in place of A and B.
            if (item == null) {
                continue;
            }
            builder.append(JSON.toJSONString(item, SerializerFeature.DisableCircularReferenceDetect));
            builder.append(",");
        }
        // Removes the trailing comma; an empty or all-null list leaves only "[" and so becomes
        // "[]".
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        return builder.toString();
    }
}
