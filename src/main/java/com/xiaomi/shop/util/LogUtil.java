/*
 * Wraps android.util.Log so every tag is prefixed, turning tag Statistic into
 * ShopClient-Statistic. Debug lines are dropped unless ShopApp.isUserDebug() returns true.
 */
package com.xiaomi.shop.util;

import android.util.Log;

import com.xiaomi.shop.ShopApp;

public class LogUtil {
    private static final String APP_TAG = "ShopClient";
    private static final String TAG_FORMAT = "%s-%s";
    
    public static void d(String tag, String log) {
        // Only print the debug log in debug mode.
        if (ShopApp.isUserDebug()) {
            Log.d(String.format(TAG_FORMAT, APP_TAG, tag), log);
        }
    }
    
    public static void e(String tag, String log) {
        Log.e(String.format(TAG_FORMAT, APP_TAG, tag), log);
    }
    
    public static void w(String tag, String log) {
        Log.w(String.format(TAG_FORMAT, APP_TAG, tag), log);
    }
}
