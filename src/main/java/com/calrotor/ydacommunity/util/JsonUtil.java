/*
 * Parses server replies with fastjson. One method flattens a reply object into a string map; the
 * other two bind JSON text to a model class or a generic type. All three catch parse errors and
 * log them. Callers therefore test for an empty value or for null instead of handling exceptions.
 */
package com.calrotor.ydacommunity.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器 JSON 应答的解析工具（fastjson）。
 * 应答形如 {code, message, list, ...}。
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * 把应答的每个顶层字段转成文本：对象和数组为其 JSON 文本，其余为字符串。
     * code、message、list 缺失（或应答无法解析）时为 ""，调用方可直接比较。
     */
    public static Map<String, String> getNewApiJson(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Text that is not a JSON object throws, and a null result is skipped; both leave only
            // the defaults added below.
            JSONObject obj = JSON.parseObject(json);
            if (obj != null) {
                for (Map.Entry<String, Object> e : obj.entrySet()) {
                    Object v = e.getValue();
                    String text;
                    if (v == null) {
                        text = "";
                    } else if (v instanceof JSONObject || v instanceof JSONArray) {
                        // Nested objects and arrays are re-serialised so callers can parse them
                        // again; for example, list [{"id":1}] maps to the text [{"id":1}].
                        text = JSON.toJSONString(v);
                    } else {
                        // Numbers and booleans become their string forms, so code 200 maps to
                        // "200".
                        text = String.valueOf(v);
                    }
                    map.put(e.getKey(), text);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "应答不是 JSON 对象：" + json);
        }
        // Defaults are added after parsing, so they never overwrite a value the reply carried.
        if (!map.containsKey("code")) {
            map.put("code", "");
        }
        if (!map.containsKey("message")) {
            map.put("message", "");
        }
        if (!map.containsKey("list")) {
            map.put("list", "");
        }
        return map;
    }

    /**
     * 把 JSON 对象解析为 clazz 的实例；无法解析时返回 null。
     */
    public static <T> T getPerson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "解析 " + clazz.getSimpleName() + " 失败：" + e);
            return null;
        }
    }

    /**
     * 把 JSON 数组解析为 type 所表示的类型（如 List&lt;NearbyInfo&gt;）；无法解析时返回 null。
     */
    public static <T> T getPersons(String json, TypeToken<T> type) {
        try {
            // Only the TypeToken's Type is used; fastjson does the actual parsing.
            return JSON.parseObject(json, type.getType());
        } catch (Exception e) {
            Log.e(TAG, "解析列表失败：" + e);
            return null;
        }
    }
}
