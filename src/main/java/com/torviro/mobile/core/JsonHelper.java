/*
 * Wraps one shared Jackson ObjectMapper, set to skip JSON properties the target class lacks,
 * behind static helpers for serializing and for reading into a class, a TypeReference or an
 * ArrayList. Each helper catches every exception, prints the stack trace and returns null. Callers
 * therefore get null both for bad input and for JSON that is literally null.
 */
package com.torviro.mobile.core;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON与对象互转（Jackson）。未知的属性被忽略；转换失败时返回null，不抛出受检异常。
 */
public class JsonHelper {

    /**
     * Shared by all calls and never reconfigured after this line; a configured ObjectMapper can be
     * used from several threads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * 对象转JSON字符串，失败时返回null
     */
    public static String tojson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON字符串转泛型对象，例如 new TypeReference&lt;ApiResponse&lt;UserInfo&gt;&gt;(){}；失败时返回null
     */
    public static <T> T convert(String json, TypeReference<T> type) {
        try {
            // A TypeReference keeps generic arguments such as ApiResponse<UserInfo>, which a Class
            // cannot express.
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON字符串转对象，失败时返回null
     */
    public static <T> T convert(String json, Class<T> cls) {
        try {
            return MAPPER.readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON数组转列表（java.util.ArrayList）；空字符串或失败时返回null
     */
    public static <T> List<T> convertList(String json, Class<T> cls) {
        // Null, empty or whitespace-only input returns null before Jackson sees it; "[]" still
        // yields an empty list.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
            return null;
        }
        try {
            // Binding the element class into the collection type makes each element a cls instance
            // rather than a map.
            CollectionType type = MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, cls);
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
