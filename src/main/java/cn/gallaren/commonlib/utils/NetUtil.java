/*
 * Checks connectivity through the active network; checkNetwork also shows a short toast when there
 * is none.
 */
package cn.gallaren.commonlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态
 */
public class NetUtil {
    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a network that exists
        // but is not connected.
        return info != null && info.isConnected();
    }

    /**
     * 没有网络时提示用户
     */
    public static boolean checkNetwork(Context context) {
        boolean available = isNetworkAvalible(context);
        if (!available) {
            Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
