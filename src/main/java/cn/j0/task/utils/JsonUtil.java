/*
 * Thin wrappers over fastjson's static JSON methods that turn a JSONException into a log entry
 * through AppLog plus a null return, so callers must check for null rather than catch. Other
 * runtime exceptions still reach the caller.
 */
package cn.j0.task.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.Map;

/**
 * Json 工具类
 */
public class JsonUtil {
    /**
     * Serialises the object and parses the text back, turning a bean or JSON object into a plain
     * Map.
     */
    public static Map deSerializeMap(Object jsonObject) {
        Map map = null;
        try {
            map = JSON.parseObject(JSON.toJSONString(jsonObject), Map.class);
        } catch (JSONException e) {
            AppLog.e(e.getMessage(), e);
        }
        return map;
    }

    public static Map deSerializeMap(String jsonString) {
        Map map = null;
        try {
            map = JSON.parseObject(jsonString, Map.class);
        } catch (JSONException e) {
            AppLog.e(e.getMessage(), e);
        }
        return map;
    }

    /**
     * A null string returns null without calling the parser.
     */
    public static <T> T deSerialize(String jsonString, Class<T> clazz) {
        T result = null;
        if (jsonString != null) {
            try {
                result = JSON.parseObject(jsonString, clazz);
            } catch (JSONException e) {
                AppLog.e(e.getMessage(), e);
            }
        }
        return result;
    }

    public static byte[] toJSONBytes(Object object) {
        byte[] bytes = null;
        try {
            bytes = JSON.toJSONBytes(object);
        } catch (JSONException e) {
            AppLog.e(e.getMessage(), e);
        }
        return bytes;
    }

    public static String toJSONString(Object object) {
        String str = null;
        try {
            str = JSON.toJSONString(object);
        } catch (JSONException e) {
            AppLog.e(e.getMessage(), e);
        }
        return str;
    }
}
