/*
 * Builds a fresh map on each call, so a caller that changes the returned map does not affect later
 * calls.
 */
package cn.gallaren.commonlib.module.BaiduVoice.params;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线命令词引擎的参数
 */
public class OfflineRecogParams {
    public static Map<String, Object> fetchOfflineParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        // 2：离线命令词与在线识别同时使用
        map.put("decoder", 2);
        return map;
    }
}
