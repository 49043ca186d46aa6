/*
 * Parses JSON text with org.json and turns parse failures into a null object or an empty list
 * instead of an exception.
 */
package cn.gallaren.commonlib.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 解析
 */
public class JsonHelperUtil {
    /**
     * 解析失败时返回null
     */
    public static JSONObject getJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * JSON数组中的对象；不是数组时为空
     */
    public static List<JSONObject> getJsonObjects(String json) {
        List<JSONObject> objects = new ArrayList<JSONObject>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for elements that are not objects, so [{"a":1},2]
                // yields one object.
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    objects.add(obj);
                }
            }
        } catch (JSONException e) {
            // The caller still gets the list, empty and never null.
            MyLogger.error("JsonHelperUtil", "不是JSON数组：" + json);
        }
        return objects;
    }
}
