/*
 * Returns the system accessibility manager's enabled flag; TTSUtilsTest shows that
 * speak2Accessibility stays silent while it is true.
 */
package cn.gallaren.commonlib.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * 无障碍服务
 */
public class AccessibilityUtil {
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager.isEnabled();
    }
}
