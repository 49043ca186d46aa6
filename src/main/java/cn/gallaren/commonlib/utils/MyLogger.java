/*
 * Forwards to android.util.Log at info and error level, keeping the caller's tag unchanged.
 */
package cn.gallaren.commonlib.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class MyLogger {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
