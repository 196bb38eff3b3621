/*
 * Converts objects and maps to JSON text and parses JSON text back into objects, maps and lists,
 * using Gson and org.json. Every method builds a fresh Gson or JSONObject per call, so nothing is
 * shared between calls and no setup order is needed. The object and list parsers catch exceptions
 * and return null on failure; the three map parsers let Gson's exceptions propagate to the caller.
 */
package cc.caltevo.major.common.util;

import android.text.TextUtils;

import cc.caltevo.major.alienUI.adapter.PayDataTypeAdapter;
import cc.caltevo.major.alienUI.adapter.PropertyValueTypeAdapter;
import cc.caltevo.major.entity.PayData;
import cc.caltevo.major.entity.PropertyValue;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Gson applies the strategy at every nesting level, so each field named exactly "id" is
     * dropped, even in nested objects, along with any class whose name contains "BeanMMMM".
     */
    public static String toJsonExcludingId(Object obj) {
        String jsonStr = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return (f.getName().equals("id"));
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return (clazz.getName().contains("BeanMMMM"));
                    }
                })
                .create().toJson(obj);
        return jsonStr;
    }

    public static String toJson2(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * 把Json字符串转换为对象
     */
    public static <T> T fromJson2(String json, Class<T> cls) {
        T result = null;
        // TextUtils.isEmpty is true for both null and "", so either input, or a null class,
        // returns null without calling Gson.
        if (!TextUtils.isEmpty(json) && cls != null) {
            Gson gson = new Gson();
            try {
                result = gson.fromJson(json, cls);
            } catch (Exception e) {
                LogUtil2.e(TAG, "转换错误：" + e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String mapToJsonString(Map map) {
        String jsonStr = new JSONObject(map).toString();
        LogUtil2.e("AlienJsonUtils", "==============" + jsonStr);
        return jsonStr;
    }

    public static Map<String, Object> jsonToObjectMap(String jsonStr) {
        // Parsing into a raw HashMap leaves Gson to pick the value types: numbers become Double,
        // so {"n":1} gives 1.0, and nested objects become Gson map types.
        return new Gson().fromJson(jsonStr, HashMap.class);
    }

    public static Map<String, String> jsonToStringMap(String jsonStr) {
        return new Gson().fromJson(jsonStr, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    public static <T> Map<String, T> jsonToGenericMap(String jsonStr) {
        return new Gson().fromJson(jsonStr, HashMap.class);
    }

    public static <T> List<T> jsonToList(String content, Class<T[]> tClass) {
        List<T> list = null;
        Gson gson = new Gson();
        try {
            // Arrays.asList wraps the parsed array in a fixed-size list, so add or remove throws
            // UnsupportedOperationException; if Gson returns null for empty input, asList throws,
            // and the catch returns null.
            list = Arrays.asList(gson.fromJson(content, tClass));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static <T> T fromJsonWithPropertyValue(String json, Class<T> cls) {
        T result = null;
        try {
            GsonBuilder builder = new GsonBuilder();
            // Custom adapter for PropertyValue fields
            builder.registerTypeAdapter(PropertyValue.class, new PropertyValueTypeAdapter());
            Gson gson = builder.create();
            result = gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJsonWithPayData(String json, Class<T> cls) {
        T result = null;
        try {
            GsonBuilder builder = new GsonBuilder();
            // Custom adapter for PayData fields
            builder.registerTypeAdapter(PayData.class, new PayDataTypeAdapter());
            Gson gson = builder.create();
            result = gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String mapToJsonComplexKeys(Map map) {
        // With complex key serialization, a map whose keys are objects is written as an array of
        // [key, value] pairs instead of using each key's toString().
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String jsonStr = gson.toJson(map);
        LogUtil2.e("AlienJsonUtils", "==============" + jsonStr);
        return jsonStr;
    }
}
