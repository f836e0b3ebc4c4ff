/*
 * Tests the cart tab of MainActivity, the quantity dialog, checkout, and the cart actions of
 * ShopIntentService. Caller, a bare Activity, registers a listener for one action, starts the
 * service and settles the Host until the answer comes. cartWith uses Caller to add products, then
 * launches the app and walks focus to the checkout button on the cart tab. page, focused and
 * chosen read the grid's current page, the focused line and the dialog's selected quantity. The
 * cart keeps what a Caller call does, so the deletion test can remove a line while its dialog is
 * open.
 */
package com.xiaomi.boxshop.ui;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static com.xiaomi.boxshop.ui.BoxProductTest.qr;
import static com.xiaomi.boxshop.ui.BoxProductTest.string;
import static com.xiaomi.boxshop.ui.BoxProductTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.Host;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.Screen;
import com.xiaomi.boxshop.activity.CheckoutActivity;
import com.xiaomi.boxshop.activity.MainActivity;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.ShopIntentService;
import com.xiaomi.shop.ShopIntentServiceAction;
import com.xiaomi.shop.model.ShoppingCartListInfo;
import com.xiaomi.shop.util.UserClickStatistic;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The cart tab, its line dialog and checkout; the cart actions of ShopIntentService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.TV)
public class ShoppingCartTest {
    /**
     * Prefix of every action and extra name that goes to and comes from ShopIntentService.
     */
    private static final String P = "com.xiaomi.shop.";

    /** Another caller of ShopIntentService (as the shop's other screens are): records its answers. */
    public static class Caller extends Activity implements ShopIntentService.Listener {
        /**
         * Keyed by the full action name. Only the latest answer for each action is kept.
         */
        final Map<String, Intent> answers = new HashMap<String, Intent>();
        Host host;

        Intent call(String action, Intent extras) {
            // Registering before the service starts means an answer cannot arrive while no
            // listener is registered.
            ShopIntentServiceAction registered = new ShopIntentServiceAction(P + action, this);
            ShopIntentService.registerAction(registered);
            // Clears any earlier answer, so the loop waits for the answer to this call.
            answers.remove(P + action);
            startService(new Intent(extras).setClass(this, ShopIntentService.class).setAction(P + action));
            // At most 20 settle rounds, stopping as soon as the answer arrives.
            for (int i = 0; i < 20 && !answers.containsKey(P + action); i++) {
                host.settle();
            }
            // Unregisters before the assertion, so a failed wait does not leave the listener
            // registered.
            ShopIntentService.unregisterAction(registered);
            assertTrue("no answer to " + action, answers.containsKey(P + action));
            return answers.get(P + action);
        }

        @Override
        public void onServiceCompleted(String action, Intent callbackIntent) {
            // The service passes the full action name, which matches the key call() waits on.
            answers.put(action, callbackIntent);
        }
    }

    private static Caller caller() {
        Host host = Host.start(new Intent(RuntimeEnvironment.getApplication(), Caller.class));
        Caller caller = (Caller) host.top();
        // call() needs the host so it can settle while it waits.
        caller.host = host;
        return caller;
    }

    /** A caller fills the cart, then the box opens the shop on its cart tab; focus on checkout. */
    private static Caller cartWith(String... productIds) {
        Caller caller = caller();
        for (String id : productIds) {
            // Every add must report add_success, so passing a product twice that may be bought
            // once per order fails here.
            assertEquals("add_success", caller.call("action_add_shopping_cart", new Intent().putExtra("product_id", id))
                    .getStringExtra(P + "extra_del_add_shopping_cart_result_msg"));
        }
        Application app = RuntimeEnvironment.getApplication();
        // The app's launcher intent, started from the Caller, puts the main screen on top.
        caller.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        caller.host.settle();
        // Two RIGHTs go from the Hot tab to the Cart tab, and DOWN enters the page, where checkout
        // takes focus.
        caller.host.press(KEYCODE_DPAD_RIGHT);
        caller.host.press(KEYCODE_DPAD_RIGHT);
        caller.host.press(KEYCODE_DPAD_DOWN);
        assertSame(caller.host.top().findViewById(R.id.checkout_view), caller.host.focus());
        return caller;
    }

    /** Names of the cart lines on the page the grid shows. */
    private static List<String> page(Host host) {
        ViewGroup grid = (ViewGroup) host.top().findViewById(R.id.grid_view);
        // The last child is the page showing. Hidden cells are empty slots and are skipped.
        ViewGroup cells = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
        List<String> names = new ArrayList<String>();
        // With no pages, getChildAt returns null for cells, and the child-count check ends the
        // loop before cells is used. The result is the empty list that the deletion test expects.
        for (int i = 0; grid.getChildCount() > 0 && i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(((TextView) cells.getChildAt(i).findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    private static CharSequence focused(Host host) {
        return ((TextView) host.focus().findViewById(R.id.name)).getText();
    }

    private static String chosen(Host host) {
        // The dialog's Gallery, whose selected view is a TextView holding the quantity.
        Gallery gallery = (Gallery) host.dialog().findViewById(R.id.gallery);
        return ((TextView) gallery.getSelectedView()).getText().toString();
    }

    @Test
    public void cartTabShowsLinesFourAPageWithNumberTotalAndPromotions() {
        Host host = cartWith("2001", "2101", "3001", "3002", "3003").host;
        // Five lines of one each.
        assertEquals("5", text(host, R.id.shopping_num));
        assertEquals(string(R.string.price_only_template, "3475.9"), text(host, R.id.payment));
        // The promotion texts are joined, each ending in its full-width stop, inside
        // acts_template.
        assertEquals(string(R.string.acts_template, "Free shipping on orders of 150 or more。"
                + "A free HDMI cable with orders of 2000 or more。"), text(host, R.id.acts));
        // Four lines to a page, so the fifth waits on the second page.
        assertEquals(List.of("TV 47-inch", "TV Box", "Bluetooth Remote", "HDMI Cable 1.5m"), page(host));

        // After DOWN into the grid, three LEFTs end on the first line.
        host.press(KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 3; i++) {
            host.press(KEYCODE_DPAD_LEFT);
        }
        assertEquals("TV 47-inch", focused(host));
        // DOWN from the first page turns the page, and focus goes to its only line.
        host.press(KEYCODE_DPAD_DOWN);
        assertEquals(List.of("Game Controller Black"), page(host));
        assertEquals("Game Controller Black", focused(host));
        // DOWN on the last page leaves the page unchanged.
        host.press(KEYCODE_DPAD_DOWN);
        assertEquals(List.of("Game Controller Black"), page(host));
        // UP goes back a page. A second UP from the first page leaves the grid for checkout.
        host.press(KEYCODE_DPAD_UP);
        assertEquals(List.of("TV 47-inch", "TV Box", "Bluetooth Remote", "HDMI Cable 1.5m"), page(host));
        host.press(KEYCODE_DPAD_UP);
        assertSame(host.top().findViewById(R.id.checkout_view), host.focus());
    }

    @Test
    public void lineDialogChangesTheQuantityAndDeletesTheLine() {
        Host host = cartWith("2101").host;
        // DOWN reaches the only line and ENTER opens its dialog, which starts at quantity 1.
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_ENTER);
        assertEquals("1", chosen(host));
        // RIGHT picks 2, and ENTER applies it and closes the dialog. The total of 598 is 2 times
        // 299.
        host.press(KEYCODE_DPAD_RIGHT);
        assertEquals("2", chosen(host));
        host.press(KEYCODE_ENTER);
        assertNull(host.dialog());
        assertEquals("2", text(host, R.id.shopping_num));
        assertEquals(string(R.string.price_only_template, "598"), text(host, R.id.payment));
        assertEquals(string(R.string.item_num_simple_template, 2), text(host, R.id.num_label));

        // ENTER on the line reopens the dialog, and DOWN then ENTER in it delete the line.
        host.press(KEYCODE_ENTER);
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_ENTER);
        assertEquals("0", text(host, R.id.shopping_num));
        assertEquals(List.of(), page(host));
        // checkout opens only for a cart with something in it
        host.press(KEYCODE_ENTER);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void quantityRunsFromOneToTheBuyLimitAndARefusedChangeShowsTheServerDescription() {
        Caller caller = cartWith("2101");
        Host host = caller.host;
        host.press(KEYCODE_DPAD_DOWN);
        // The cell keeps its CartListNode under tag_2nd, which gives the item id used for the
        // deletion below.
        ShoppingCartListInfo.Item.CartListNode line = (ShoppingCartListInfo.Item.CartListNode) host.focus()
                .getTag(R.id.tag_2nd);
        host.press(KEYCODE_ENTER);
        // No press here moves the choice past 2.
        host.press(KEYCODE_DPAD_LEFT);
        assertEquals("2", chosen(host));
        host.press(KEYCODE_DPAD_RIGHT);
        host.press(KEYCODE_DPAD_RIGHT);
        assertEquals("2", chosen(host));

        // the line goes from the cart (another caller deletes it) while the dialog is open
        caller.call("action_delete_cartitem", new Intent().putExtra(P + "extra_submit_json",
                "{\"itemId\":\"" + line.getItemId() + "\"}"));
        // Confirming a quantity for a line the server no longer has is refused, and the toast
        // shows the server's description.
        host.press(KEYCODE_ENTER);
        assertEquals("no such item in the cart: " + line.getItemId(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkoutShowsTheGuestQrAndIsCounted() throws Exception {
        Host host = cartWith("3001").host;
        // Read before checkout, because the count adds up over earlier displays.
        int before = displays();
        host.press(KEYCODE_ENTER);
        assertTrue(host.top() instanceof CheckoutActivity);
        // The guest QR carries the box uid as guest_id.
        assertEquals("http://m.shop.example/index.html#ac=shopping&op=guesttouid&guest_id=" + ShopApp.getBoxUid(),
                qr((ImageView) host.top().findViewById(R.id.qr_img)));
        assertEquals(before + 1, displays());
    }

    /** How many checkout displays the next statistics upload carries. */
    private static int displays() throws Exception {
        // toJsonString is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method json = UserClickStatistic.class.getDeclaredMethod("toJsonString");
        json.setAccessible(true);
        JSONArray data = new JSONObject((String) json.invoke(null)).getJSONArray("data");
        // Finds the checkout entry by type, name and op. Without one it returns 0, so a first
        // display reads as 1.
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            if (item.getString("type").equals("check_qr") && item.getString("name").equals("checkout_fragment")
                    && item.getString("op").equals("DISPLAY")) {
                return item.getInt("count");
            }
        }
        return 0;
    }

    @Test
    public void cartActionsOfTheServiceCarryTheFailure() throws Exception {
        Caller caller = caller();
        // An edit for an item id that is not in the cart.
        Intent refused = caller.call("action_edit_consumption", new Intent().putExtra(P + "extra_submit_json",
                "{\"itemId\":\"none\",\"consumption\":1}"));
        // A true result means the request was sent and answered. The refusal itself is in the
        // returned JSON.
        assertTrue(refused.getBooleanExtra(P + "extra_submit_result", false));
        JSONObject answer = new JSONObject(refused.getStringExtra(P + "extra_submit_json"));
        assertEquals("error", answer.getString("result"));
        assertEquals("no such item in the cart: none", answer.getString("description"));

        // The malformed JSON "{" gives a false result and no JSON extra.
        Intent unsent = caller.call("action_delete_cartitem", new Intent().putExtra(P + "extra_submit_json", "{"));
        assertFalse(unsent.getBooleanExtra(P + "extra_submit_result", true));
        assertFalse(unsent.hasExtra(P + "extra_submit_json"));
    }
}
