package com.xiaomi.boxshop;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.media.AudioManager;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Where a TV box's framework does what Robolectric's does not, these shadows do it as the box
 * does; src/test/resources/robolectric.properties names them for every test.
 */
public final class TvBox {
    private TvBox() {
    }

    /**
     * A Gallery tells its listener of a new selection after laying it out, with the selected view;
     * Robolectric's AbsSpinner calls the listener at once with no view.
     */
    @Implements(AbsSpinner.class)
    public static class Spinner extends ShadowAbsSpinner {
        @RealObject
        private AbsSpinner mSpinner;

        /**
         * The framework's own setSelection runs, so the selection goes through layout and the
         * listener then gets the selected view.
         */
        @Implementation
        @Override
        protected void setSelection(int position) {
            reflector(SpinnerReflector.class, mSpinner).setSelection(position);
        }
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }

    /**
     * The box is out of touch mode, so a view not yet attached takes focus (GridPageView selects
     * the cell of a new page before adding the page); from Android 14 such a view asks
     * config_defaultInTouchMode, which TV builds set false and Robolectric leaves true.
     */
    @Implements(Resources.class)
    public static class TouchMode extends ShadowResources {
        @RealObject
        private Resources mResources;

        /**
         * Only config_defaultInTouchMode reads false; every other id goes to the real Resources.
         * The id is looked up by name in the android package on each call.
         */
        @Implementation
        protected boolean getBoolean(int id) {
            return id != Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")
                    && reflector(ResourcesReflector.class, mResources).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }

    /** The volume keys step the volume (ADJUST_LOWER/RAISE); Robolectric's only mutes and unmutes. */
    @Implements(AudioManager.class)
    public static class Audio extends ShadowAudioManager {
        @Implementation
        @Override
        protected void adjustStreamVolume(int stream, int direction, int flags) {
            // ADJUST_LOWER is -1 and ADJUST_RAISE is 1, so adding the direction steps one unit: 5
            // becomes 4 or 6. Mute, unmute and other directions keep Robolectric's handling.
            if (direction == AudioManager.ADJUST_LOWER || direction == AudioManager.ADJUST_RAISE) {
                setStreamVolume(stream, getStreamVolume(stream) + direction, flags);
            } else {
                super.adjustStreamVolume(stream, direction, flags);
            }
        }
    }

    /**
     * The box's CookieManager is safe to use from several threads at once (the app's loaders and
     * its start-up cookies use it from background threads); Robolectric's keeps a plain list.
     * The instance the app gets serialises the calls the app makes.
     */
    @Implements(CookieManager.class)
    public static class Cookies extends ShadowCookieManager {
        /**
         * Synchronized on the class, so two threads asking first cannot each install a Serial of
         * their own.
         */
        @Implementation
        protected static synchronized CookieManager getInstance() {
            if (ReflectionHelpers.getStaticField(ShadowCookieManager.class, "cookieManager") == null) {
                // Robolectric's resetter still clears and drops it between tests.
                ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new Serial());
            }
            return ShadowCookieManager.getInstance();
        }
    }

    /**
     * Each override takes the instance lock, so these three calls never overlap on one Serial;
     * methods not overridden here take no lock from this class.
     */
    static class Serial extends RoboCookieManager {
        @Override
        public synchronized void setCookie(String url, String value) {
            super.setCookie(url, value);
        }

        @Override
        public synchronized String getCookie(String url) {
            return super.getCookie(url);
        }

        @Override
        public synchronized void removeSessionCookie() {
            super.removeSessionCookie();
        }
    }
}
