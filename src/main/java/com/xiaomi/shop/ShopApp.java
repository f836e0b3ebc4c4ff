/*
 * Sets up process-wide state at application start. It keeps the application context in a static
 * field, loads or creates a persistent device id, and initialises the image, device and statistics
 * helpers. It also fires the one-time and background setup steps. The static getters assume
 * onCreate has already run.
 */
package com.xiaomi.shop;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.util.Device;
import com.xiaomi.shop.util.ImageUtil;
import com.xiaomi.shop.util.ThreadPool;
import com.xiaomi.shop.util.UserClickStatistic;
import com.xiaomi.shop.util.Utils;

import java.util.UUID;

public class ShopApp extends Application {
    public static boolean DEBUG = false;
    public static final String PREF_USER_DEBUG = "pref_user_debug";

    private static Context sContext;
    private static String sUuid;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because the helpers, initFirstRun and initCookies below all use sContext.
        sContext = getApplicationContext();
        initUuid();
        ImageLoader.init(sContext);
        ImageUtil.initProcessor(sContext);
        Device.init(sContext);
        initFirstRun();
        initCookies();

        UserClickStatistic.init();
        UserClickStatistic.addUid(getBoxUid());
    }

    public static Context getContext() {
        return sContext;
    }

    private void initUuid() {
        sUuid = Utils.Preference.getStringPref(this, "pref_key_uuid",
                null);
        // An id is generated only when none is stored, and it is saved at once, so getBoxUid
        // returns the same value across launches.
        if (sUuid == null) {
            sUuid = UUID.randomUUID().toString();
            Utils.Preference
                    .setStringPref(this, "pref_key_uuid", sUuid);
        }
    }
    
    public static String getBoxUid() {
        return "XMGUEST-" + sUuid;
    }

    public static boolean isUserDebug() {
        return false;
    }

    public static void setUserPrefDebug(boolean enable) {
        Utils.Preference.setBooleanPref(sContext, PREF_USER_DEBUG, enable);
    }

    private static void initFirstRun() {
        // The flag defaults to true and is cleared right after sending, so the subscribe broadcast
        // goes out on the first launch only.
        if (Utils.Preference.getBooleanPref(sContext, "pref_isfirstrun",
                true)) {
            Intent subscribeIntent = new Intent("com.xiaomi.micloudpush.SUBSCRIBE");
            sContext.sendBroadcast(subscribeIntent);
            Utils.Preference.setBooleanPref(sContext, "pref_isfirstrun", false);
        }
    }

    public static void initCookies() {
        // Cookie setup runs on the thread pool, so it may still be in progress when onCreate
        // returns.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HostManager.initSettingCookies(sContext);
                HostManager.setLoginCookies(sContext);
            }
        });
    }
}
