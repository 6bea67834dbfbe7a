/*
 * Turns JSON object text into a map of its top-level keys only. Values keep their org.json types,
 * so nested objects stay JSONObject and arrays stay JSONArray.
 */
package com.lorravo.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 对象文本转成 Map；嵌套的对象和数组的 toString 仍是 JSON
 */
public class Json2ObjectUtil {

    /**
     * 不是 JSON 对象时返回 null
     */
    public static Map<String, Object> parserToMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Malformed text, or text holding an array rather than an object, throws JSONException
            // here and becomes null. An empty object {} gives an empty map.
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
