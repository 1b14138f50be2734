package com.brilavan.core.common.utils;

import android.util.Log;

/**
 * The SDK's logging, written to android.util.Log.
 */
public class LogUtil {

    /**
     * Under Robolectric, ShadowLog records these lines by tag, and the tests read them from there.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
