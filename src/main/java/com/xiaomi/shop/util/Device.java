package com.xiaomi.shop.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.xiaomi.boxshop.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Facts about this device and this app, read once by init() when the app starts.
 */
public class Device {
    private static final String TAG = "Device";

    /**
     * Until init runs, the ints are 0 and the strings empty; the Build values are read when the
     * class loads.
     */
    public static int DISPLAY_DENSITY;
    public static String PACKAGE = "";
    public static int SHOP_VERSION;
    public static String SHOP_VERSION_STRING = "";
    public static String CHANNEL_ID = "";
    public static String IMEI = "";
    public static String RELEASE = Build.VERSION.RELEASE;
    public static String SYSTEM_VERSION = Build.VERSION.INCREMENTAL;
    public static int SDK_VERSION = Build.VERSION.SDK_INT;
    public static String MODEL = Build.MODEL;
    public static boolean IS_SYSTEM_SHOP;
    /**
     * Whether the system is the maker's own Android build. Not detected: telling it needs the
     * maker's system property, which this code does not name; stays false.
     */
    public static boolean IS_MIUI;
    public static String SN = "";
    public static String CARRIER = "";
    public static String COUNTRY = "";
    public static String LANGUAGE = "";

    /**
     * Build.SERIAL and getDeviceId are deprecated platform calls; this keeps their warnings quiet.
     */
    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DISPLAY_DENSITY = metrics.densityDpi;

        PACKAGE = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
            SHOP_VERSION = info.versionCode;
            SHOP_VERSION_STRING = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version fields then keep their earlier values: 0 and an empty string on the
            // first call.
            LogUtil.e(TAG, "no package info for " + PACKAGE);
        }
        // FLAG_SYSTEM is set when the app is installed in the system image rather than by the
        // user.
        IS_SYSTEM_SHOP = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        CHANNEL_ID = context.getString(R.string.channel_id);

        SN = Build.SERIAL;
        Locale locale = Locale.getDefault();
        COUNTRY = locale.getCountry();
        LANGUAGE = locale.getLanguage();

        // A TV box may have no telephony, and the device id needs a permission the app may lack.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            CARRIER = tm.getSimOperatorName();
            try {
                String deviceId = tm.getDeviceId();
                // IMEI is never left null: a missing id is stored as an empty string.
                IMEI = deviceId == null ? "" : deviceId;
            } catch (SecurityException e) {
                // IMEI keeps its earlier value, empty on the first call.
                LogUtil.w(TAG, "no permission to read the device id");
            }
        }
    }

    /**
     * True on the box's 1080p screen density (320 dpi, twice the base), which callers scale by 2.
     */
    public static boolean isTVDensity() {
        return DISPLAY_DENSITY == DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * The first IPv4 address of this device that is not a loopback one; null when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped; which IPv4 address comes first follows the
                    // interface order the system reports.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.e(TAG, "cannot list network interfaces: " + e);
        }
        // Also null when the interfaces cannot be listed.
        return null;
    }
}
