/*
 * Reads one preference value whose type is chosen by the default given.
 */
package cn.gallaren.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读取
 */
public class SpUtils {
    /**
     * 按默认值的类型读取fileName文件中key对应的值，没有时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The default's runtime type picks the getter: a default of 5 reads an int and true reads
        // a boolean. Anything else, including a null default, reads a String, and a missing key
        // returns the default.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A stored value of a different type from the one the chosen getter expects makes
        // SharedPreferences throw ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }
}
