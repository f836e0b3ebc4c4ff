/*
 * Launches the app as the box does through Host.launch and checks the main screen: tab titles and
 * focus, the back key from a gallery to the tabs and out of the app, the Hot and Mi galleries, the
 * error page with the network cut, and two background uploads. Network is a ProxySelector set as
 * the JVM default; it records each URI the app's connections ask it about and, while mDown is set,
 * routes them to a local port with no listener. The @After method puts the earlier selector back
 * for later tests. Reflection reaches UserClickStatistic's private map and upload method, and a
 * preference tells when user info was last sent.
 */
package com.xiaomi.boxshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.xiaomi.boxshop.Host;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.Screen;
import com.xiaomi.boxshop.adapter.HotGalleryAdapter;
import com.xiaomi.boxshop.model.BoxHomeItem;
import com.xiaomi.boxshop.widget.MojoGallery;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.util.UserClickStatistic;
import com.xiaomi.shop.util.UserClickStatistic.UserClickObjType;
import com.xiaomi.shop.util.UserClickStatistic.UserClickOp;
import com.xiaomi.shop.util.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen as the box starts it, its back key, the Hot tab's error path, and the
 * uploads it starts: user info and the click statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.TV)
public class MainActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Null unless a test installs Network, in which case restoreNetwork resets the default
     * selector.
     */
    private Network mNetwork;

    @After
    public void restoreNetwork() {
        if (mNetwork != null) {
            ProxySelector.setDefault(mNetwork.mDefault);
        }
    }

    @Test
    public void startShowsTheTitleBarOverTheHotPage() {
        Host host = Host.launch();
        MainActivity main = (MainActivity) host.top();
        List<String> tabs = new ArrayList<String>();
        for (View tab : main.mainFragment.titleBar.getItems()) {
            tabs.add(((TextView) tab).getText().toString());
        }
        assertEquals(List.of("Hot", "Mi", "Cart"), tabs);
        assertEquals(R.id.tab_hot, host.focus().getId());
        assertEquals(0, main.mainFragment.viewPager.getCurrentItem());
        // the box uid comes from the uuid kept in preferences
        assertEquals("XMGUEST-" + Utils.Preference.getStringPref(mApp, "pref_key_uuid", null), ShopApp.getBoxUid());
        // the first run announces itself once
        int subscribes = 0;
        // Counts the SUBSCRIBE broadcasts sent during launch. The cookie check shows start-up set
        // the platform cookie on the base domain.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            subscribes += "com.xiaomi.micloudpush.SUBSCRIBE".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, subscribes);
        assertFalse(Utils.Preference.getBooleanPref(mApp, "pref_isfirstrun", true));
        assertTrue(CookieManager.getInstance().getCookie(HostManager.DOMAIN_BASE).contains("Android_native=platform"));
    }

    @Test
    public void backGoesToTheTabsThenASecondBackWithinTwoSecondsEndsTheApp() {
        Host host = Host.launch();
        MainActivity main = (MainActivity) host.top();
        // RIGHT moves to the Mi tab and page 1, and DOWN enters its gallery. The first BACK
        // returns focus to the Mi tab on the same page, the second to the Hot tab and page 0, and
        // the third shows the exit hint.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(isIn(gallery(host, 1), host.focus()));

        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(R.id.tab_mi, host.focus().getId());
        assertEquals(1, main.mainFragment.viewPager.getCurrentItem());
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(R.id.tab_hot, host.focus().getId());
        assertEquals(0, main.mainFragment.viewPager.getCurrentItem());

        String exitHint = mApp.getString(R.string.exit_on_the_second_back_key_pressed);
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(exitHint, ShadowToast.getTextOfLatestToast());
        // after two seconds the first press no longer counts
        host.pass(2100);
        host.press(KeyEvent.KEYCODE_BACK);
        assertFalse(host.exited);
        assertEquals(2, ShadowToast.shownToastCount());
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.exited);
    }

    @Test
    public void hotTabShowsTheHomeItemsAndOpensTheClickedOne() {
        Host host = Host.launch();
        MojoGallery gallery = gallery(host, 0);
        // The ids come from the adapter's data in the order the server sent them.
        assertEquals(List.of("2001", "2101", "1001", "3003"), ids(gallery));
        // DOWN from the tab enters the gallery with the first item, 2001, selected.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("2001", selected(gallery).id);
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        // the gallery is cyclic: the last item comes before the first
        assertEquals("3003", selected(gallery).id);
        host.press(KeyEvent.KEYCODE_ENTER);
        // ENTER opens BoxProductActivity with the selected item's title.
        assertTrue(host.top() instanceof BoxProductActivity);
        assertEquals("Game Controller Black", text(host.top(), R.id.title));
    }

    @Test
    public void miTabShowsTheMiItems() {
        Host host = Host.launch();
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("1001", "1011", "3001"), ids(gallery(host, 1)));
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof BoxProductActivity);
        assertEquals("Phone A1 16GB Black", text(host.top(), R.id.title));
    }

    @Test
    public void withoutNetworkTheHotTabShowsTheErrorAndTryAgainLoadsTheItems() throws IOException {
        // Network is installed and cut before launch, so the first home load fails. The toast and
        // the loading view's empty_text then show the same string, and the gallery stays empty.
        mNetwork = Network.install();
        mNetwork.mDown = true;
        Host host = Host.launch();
        String error = mApp.getString(R.string.network_unavaliable);
        assertTrue(ShadowToast.showedToast(error));
        View loading = page(host, 0).findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(error, text(loading, R.id.empty_text));
        assertEquals(List.of(), ids(gallery(host, 0)));

        mNetwork.mDown = false;
        // With the network back, DOWN moves from the tab to the retry button inside the loading
        // view, and ENTER reloads, hiding that view and filling the gallery.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.button, host.focus().getId());
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(List.of("2001", "2101", "1001", "3003"), ids(gallery(host, 0)));
    }

    @Test
    public void userInfoIsUploadedAfterStartAtMostOnceADay() {
        // Taken before launch, so the recorded time must fall between it and now.
        long start = System.currentTimeMillis();
        Host host = Host.launch();
        host.pass(3000);
        // the service uploads on its own thread
        for (int i = 0; i < 20 && uploadTime() == 0; i++) {
            host.settle();
        }
        long recorded = uploadTime();
        assertTrue(recorded >= start && recorded <= System.currentTimeMillis());
        // a second start on the same day uploads nothing
        Host.launch().pass(3000);
        for (int i = 0; i < 10 && uploadTime() == recorded; i++) {
            host.settle();
        }
        assertEquals(recorded, uploadTime());
    }

    @Test
    public void clickCountsGoUpEveryMinuteAndAreClearedOnlyWhenAccepted() throws Exception {
        // 75 seconds of wall clock, a minute for the periodic upload plus margin.
        long deadline = System.currentTimeMillis() + 75000;
        mNetwork = Network.install();
        Host host = Host.launch();
        for (int i = 0; i < 2; i++) {
            UserClickStatistic.addOne(UserClickObjType.ST, "main_test", UserClickOp.CLICK);
        }
        // counts is the map the field holds now, so later checks see the clearing.
        Map<?, ?> counts = field(UserClickStatistic.class, "sData");

        // an upload that does not reach the server keeps the counts
        mNetwork.mDown = true;
        // upload is a private static method, invoked with no receiver while the network is cut.
        // askedFor proves the request was tried, and clearing mAsked leaves only later requests to
        // search.
        Method upload = UserClickStatistic.class.getDeclaredMethod("upload");
        upload.setAccessible(true);
        upload.invoke(null);
        assertTrue(mNetwork.askedFor("dot/action") != null);
        mNetwork.mDown = false;
        mNetwork.mAsked.clear();

        // the next upload, within the minute, carries the kept counts and the box uid, and clears them
        JSONObject sent = null;
        // Each pass moves one second on. The first dot/action request whose payload holds this
        // test's clicks is kept, and the loop runs until such a request is seen and the map is
        // empty, or the deadline passes.
        while (System.currentTimeMillis() < deadline && (sent == null || !counts.isEmpty())) {
            host.pass(1000);
            for (URI asked : mNetwork.mAsked) {
                if (sent == null && asked.getPath().endsWith("dot/action") && clicks(payload(asked)) != null) {
                    sent = payload(asked);
                }
            }
        }
        assertTrue("no upload within a minute", sent != null);
        // Both clicks from before the failed upload arrive as a count of 2, so that upload did not
        // drop them.
        assertEquals("2", clicks(sent));
        assertEquals(ShopApp.getBoxUid(), sent.getString("userId"));
        assertTrue(counts.isEmpty());
    }

    /** The count of this test's clicks in an upload, null if it has none. */
    private static String clicks(JSONObject upload) throws Exception {
        // getJSONArray throws if the upload has no data array, failing the test. Entries match
        // only on type ST, name main_test and op click.
        JSONArray data = upload.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            if (item.getString("type").equals("ST") && item.getString("name").equals("main_test")
                    && item.getString("op").equals("click")) {
                return item.getString("count");
            }
        }
        return null;
    }

    /** The box's network as the app's connections see it: notes what they ask for and can be cut. */
    private static class Network extends ProxySelector {
        /**
         * Taken when the object is built, so it is the selector in force before install, which
         * restoreNetwork puts back.
         */
        final ProxySelector mDefault = ProxySelector.getDefault();
        /**
         * select runs on the app's connection threads while the test thread iterates and clears
         * this list, hence a copy-on-write list.
         */
        final List<URI> mAsked = new CopyOnWriteArrayList<URI>();
        final Proxy mDead;
        /**
         * volatile so a flip on the test thread is seen by connection threads.
         */
        volatile boolean mDown;

        Network(int deadPort) {
            mDead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", deadPort));
        }

        static Network install() throws IOException {
            int port;
            // Port 0 has the OS pick a free port. Closing the socket at once leaves it with no
            // listener, so connections routed through mDead have nowhere to connect.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Network network = new Network(port);
            ProxySelector.setDefault(network);
            return network;
        }

        @Override
        public List<Proxy> select(URI uri) {
            mAsked.add(uri);
            // Every URI is recorded, cut or not.
            return List.of(mDown ? mDead : Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }

        /**
         * Returns the first recorded URI whose path ends with api, or null.
         */
        URI askedFor(String api) {
            for (URI uri : mAsked) {
                if (uri.getPath().endsWith(api)) {
                    return uri;
                }
            }
            return null;
        }
    }

    private static JSONObject payload(URI upload) throws Exception {
        // getRawQuery returns null for a URI with no query, so this expects upload requests to
        // carry one. The data value is URL-decoded first (%3D back to =), then MIME-Base64-decoded
        // and parsed as UTF-8 JSON; null if no data parameter.
        for (String param : upload.getRawQuery().split("&")) {
            if (param.startsWith("data=")) {
                String data = URLDecoder.decode(param.substring(5), "UTF-8");
                return new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    private static long uploadTime() {
        // 0 until an upload has recorded its time, which is what the test's loops wait on.
        return Utils.Preference.getLongPref(RuntimeEnvironment.getApplication(), "pref_update_user_info_time", 0L);
    }

    private static View page(Host host, int position) {
        // The page's root view, from the fragment the pager adapter holds at that position.
        return ((MainActivity) host.top()).mainFragment.mAdapter.getFragmentByPosition(position).getView();
    }

    private static MojoGallery gallery(Host host, int position) {
        return (MojoGallery) page(host, position).findViewById(R.id.gallery);
    }

    private static List<String> ids(MojoGallery gallery) {
        List<String> ids = new ArrayList<String>();
        for (BoxHomeItem item : ((HotGalleryAdapter) gallery.getAdapter()).getData()) {
            ids.add(item.id);
        }
        return ids;
    }

    private static BoxHomeItem selected(MojoGallery gallery) {
        HotGalleryAdapter adapter = (HotGalleryAdapter) gallery.getAdapter();
        // The cyclic gallery's position runs past the data, so it is reduced modulo the real
        // count: with four items, position 7 gives index 3, "3003".
        return adapter.getData().get(gallery.getSelectedItemPosition() % adapter.getRealCount());
    }

    private static boolean isIn(View parent, View view) {
        // Walks up the parents until one is not a View; true if parent is the view itself or any
        // ancestor of it.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as above, for a view inside a page instead of the whole activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
