package com.brilavan.core.common.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Screen notch and status bar figures.
 */
public class NotchUtil {

    /**
     * MIUI marks a notched screen with the system property ro.miui.notch = 1.
     */
    public static boolean hasNotchMi(Activity activity) {
        try {
            // SystemProperties is a hidden framework class, so it is reached by reflection. Any
            // failure, such as the class or method not being there, falls back to false.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (Integer) systemProperties.getMethod("getInt", String.class, int.class)
                    .invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            LogUtil.e("NotchUtil", "hasNotchMi: " + e);
            return false;
        }
    }

    /**
     * The framework's status_bar_height in px, 0 when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is unknown.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
