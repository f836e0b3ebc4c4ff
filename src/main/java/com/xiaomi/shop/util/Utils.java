package com.xiaomi.shop.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    /**
     * The app's default shared preferences.
     */
    public static class Preference {
        /**
         * Every getter and setter here shares this one file for the package.
         */
        private static SharedPreferences getPrefs(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        public static String getStringPref(Context context, String key, String defValue) {
            return getPrefs(context).getString(key, defValue);
        }

        public static void setStringPref(Context context, String key, String value) {
            // apply updates memory at once and writes to disk in the background, so a read right
            // after sees the value, but a crash before the write can lose it.
            getPrefs(context).edit().putString(key, value).apply();
        }

        public static boolean getBooleanPref(Context context, String key, boolean defValue) {
            return getPrefs(context).getBoolean(key, defValue);
        }

        public static void setBooleanPref(Context context, String key, boolean value) {
            getPrefs(context).edit().putBoolean(key, value).apply();
        }

        public static long getLongPref(Context context, String key, long defValue) {
            return getPrefs(context).getLong(key, defValue);
        }

        public static void setLongPref(Context context, String key, long value) {
            getPrefs(context).edit().putLong(key, value).apply();
        }
    }

    public static class Network {
        /**
         * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_ETHERNET, ...), or
         * -1 when no network is active.
         */
        @SuppressWarnings("deprecation")
        public static int getActiveNetworkType(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // -1 matches none of the TYPE_ constants (TYPE_MOBILE is 0), so callers can tell that
            // there is no network.
            return info == null ? -1 : info.getType();
        }
    }

    public static class Money {
        /**
         * A price as shown: at most two decimals and no trailing zeros, e.g. 99.0 gives "99" and
         * 12.5 gives "12.5".
         */
        public static String valueOf(double money) {
            // Locale.US keeps "." as the separator in any device language. DecimalFormat rounds
            // half-even, so 0.125 gives "0.12". A new instance per call also keeps DecimalFormat,
            // which is not thread-safe, off shared state.
            return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(money);
        }
    }
}
