/*
 * Drives the detail activities end to end on the TV screen qualifiers. Each test builds an intent,
 * either directly, through HotDetailActivity.getIntentToMe, or by catching what
 * ProductDetailsActivity.launchSelf starts, and hands it to Host.start. It then sends remote keys
 * through Host and checks the views, toasts and dialogs that follow. Host.pass and Host.settle
 * give loads time to return before assertions, and the expected titles, prices and refusals are
 * what the test server answers for each product id.
 */
package com.xiaomi.boxshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.Host;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.Screen;
import com.xiaomi.shop.model.HomeInfo;
import com.xiaomi.shop.model.Image;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail screens a caller opens against the stand-in server: hot detail, phone
 * details, the photo gallery and product details, driven with the remote's keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.TV)
public class DetailScreensTest {
    /**
     * The application context builds the intents and reads the expected string resources, so
     * assertions follow the app's own text instead of copying it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void hotDetailShowsItsStartItemAndAddsWithWheels() {
        ArrayList<HomeInfo> items = new ArrayList<HomeInfo>();
        items.add(new HomeInfo("3003", "Game Controller Black", "99", "product", null));
        items.add(new HomeInfo("1011", "Phone B2", "799", "phone", null));
        // Index 0 makes the first item the one shown at start; the list order is what DPAD_RIGHT
        // later walks through.
        Host host = Host.start(HotDetailActivity.getIntentToMe(mApp, items, 0));
        Activity top = host.top();
        assertEquals("Game Controller Black", text(top, R.id.title));
        assertEquals("¥99", text(top, R.id.price));
        assertEquals(View.VISIBLE, top.findViewById(R.id.add_cart).getVisibility());

        // The first ENTER on the focused add-to-cart button opens the style wheels instead of
        // adding. One child means one choosable attribute, and focus inside it lets the second
        // ENTER do the add.
        host.press(KeyEvent.KEYCODE_ENTER);
        ViewGroup wheels = (ViewGroup) top.findViewById(R.id.style_container);
        assertEquals(View.VISIBLE, top.findViewById(R.id.style_view).getVisibility());
        assertEquals(1, wheels.getChildCount());
        assertTrue(wheels.getChildAt(0).hasFocus());
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(mApp.getString(R.string.added_shopping_cart), ShadowToast.getTextOfLatestToast());

        // the next item is a phone: its own title, and "more info" opens its details
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Phone B2", text(top, R.id.title));
        // A "phone" item hides add-to-cart and focuses more_info. The new screen is read through
        // host.top() again because top still holds the hot detail activity.
        assertEquals(View.GONE, top.findViewById(R.id.add_cart).getVisibility());
        assertTrue(top.findViewById(R.id.more_info).isFocused());
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof ProductDetailsActivity);
        assertEquals("Phone B2", text(host.top(), R.id.phone_detail_title));
    }

    @Test
    public void hotDetailAddsTheWheelsChoiceAndDropsALateLoad() {
        ArrayList<HomeInfo> items = new ArrayList<HomeInfo>();
        items.add(new HomeInfo("2102", "TV Box Stand Black", "39", "product", null));
        items.add(new HomeInfo("2101", "TV Box", "299", "product", null));
        items.add(new HomeInfo("1011", "Phone B2", "799", "phone", null));
        Host host = Host.start(HotDetailActivity.getIntentToMe(mApp, items, 0));
        Activity top = host.top();
        // the stand comes in one size, so only its colour has a wheel; turning it to White loads
        // that stand, which is then added
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(1, ((ViewGroup) top.findViewById(R.id.style_container)).getChildCount());
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Turning the wheel starts a load; pass(1000) lets it return so the ENTER that follows
        // adds the White stand.
        host.pass(1000);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(mApp.getString(R.string.added_shopping_cart), ShadowToast.getTextOfLatestToast());

        // on to the phone before the TV Box has loaded: its late result offers no add to cart
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        host.settle();
        assertEquals("Phone B2", text(top, R.id.title));
        assertEquals(View.GONE, top.findViewById(R.id.add_cart).getVisibility());
    }

    @Test
    public void phoneDetailsShowPagesAndBuyWithWheels() {
        Host host = phoneDetails("1001", "Phone A1 16GB Black");
        Activity top = host.top();
        assertEquals("Phone A1 16GB Black", text(top, R.id.phone_detail_title));
        assertEquals("Quad-core, 5-inch screen, ships in 24 hours", text(top, R.id.phone_detail_desc));
        // three feature pages and the media page
        assertEquals(4, ((ViewPager) top.findViewById(R.id.phone_detail_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, top.findViewById(R.id.phone_detail_add_cart).getVisibility());

        // DOWN moves focus from the pager to the buy button, and ENTER opens two wheels, colour
        // and storage; the next ENTER adds the phone as shown.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_ENTER);
        ViewGroup wheels = (ViewGroup) top.findViewById(R.id.style_container);
        assertEquals(2, wheels.getChildCount());
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(mApp.getString(R.string.added_shopping_cart), ShadowToast.getTextOfLatestToast());

        // White and 64GB is not sold: the storage wheel picks the sold-out black phone, which the
        // server refuses, and the wheels close
        host.press(KeyEvent.KEYCODE_ENTER);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.pass(1000);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.pass(1000);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals("Phone A1 64GB Black is sold out", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, top.findViewById(R.id.style_view).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.phone_detail_none).getVisibility());
    }

    @Test
    public void phoneDetailsOfferNoBuyWhenSoldOutOrNotOpen() {
        Activity top = phoneDetails("1003", "Phone A1 64GB Black").top();
        assertEquals(View.VISIBLE, top.findViewById(R.id.phone_detail_none).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.phone_detail_add_cart).getVisibility());
        // "rush" sales are not bought here: no product load, neither button
        top = phoneDetails("1011", "Phone B2").top();
        // Two pages here against four for 1001.
        assertEquals(2, ((ViewPager) top.findViewById(R.id.phone_detail_pager)).getAdapter().getCount());
        assertEquals(View.GONE, top.findViewById(R.id.phone_detail_none).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.phone_detail_add_cart).getVisibility());
    }

    @Test
    public void featurePageOpensPhotoGalleryThatAddsToCart() {
        Host host = phoneDetails("1001", "Phone A1 16GB Black");
        // ENTER on the focused feature page opens the photo gallery for the same product, its
        // price 1999 shown as ¥1999.
        host.press(KeyEvent.KEYCODE_ENTER);
        Activity top = host.top();
        assertTrue(top instanceof PhonePhotoGalleryActivity);
        assertEquals("Phone A1 16GB Black", text(top, R.id.title));
        assertEquals("¥1999", text(top, R.id.price));
        ViewPager photos = (ViewPager) top.findViewById(R.id.view_pager);
        assertEquals(3, photos.getAdapter().getCount());
        assertPhoto(host, (ImageView) photos.getChildAt(0));

        // As on the other screens, it takes two ENTERs before the cart toast appears.
        host.press(KeyEvent.KEYCODE_ENTER);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(mApp.getString(R.string.added_shopping_cart), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productDetailsShowPhotosAndAddThroughStyleDialog() {
        // Only the id is passed, so the screen loads name, price and photos itself.
        Host host = Host.start(productDetails("3003"));
        Activity top = host.top();
        assertEquals("Game Controller Black", text(top, R.id.product_detail_title));
        assertEquals("¥99", text(top, R.id.product_detail_price));
        ViewPager photos = (ViewPager) top.findViewById(R.id.product_detail_pager);
        assertEquals(1, photos.getAdapter().getCount());
        assertPhoto(host, (ImageView) photos.findViewById(R.id.product_detail_photo));
        // Focus starts on add-to-cart, so the first ENTER opens the style dialog.
        assertTrue(top.findViewById(R.id.add_shopping_cart_btn).isFocused());

        host.press(KeyEvent.KEYCODE_ENTER);
        assertNotNull(host.dialog());
        assertEquals("Color", ((TextView) host.dialog().findViewById(R.id.name)).getText().toString());
        // picking White loads that product; confirm adds it and the dialog leaves
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals("Game Controller White", text(top, R.id.product_detail_title));
        // Picking a choice moves focus to confirm, so the next ENTER adds; pass(1000) lets that
        // finish before the dialog is checked.
        assertEquals(R.id.confirm, host.focus().getId());
        host.press(KeyEvent.KEYCODE_ENTER);
        host.pass(1000);
        assertNull(host.dialog());
        // An add through the dialog shows no toast, unlike the wheel screens.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productDetailsShowRefusedAddAndSoldOut() {
        Host host = Host.start(productDetails("2001"));
        // The first ENTER only opens the dialog, hence no toast yet; the second confirms, and the
        // server's refusal message is shown as the toast word for word.
        host.press(KeyEvent.KEYCODE_ENTER);
        assertNull(ShadowToast.getTextOfLatestToast());
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals("at most 1 of TV 47-inch per order", ShadowToast.getTextOfLatestToast());

        // A second Host in the same test opens the sold-out product, where product_none_btn
        // replaces the add button.
        Activity top = Host.start(productDetails("1003")).top();
        assertEquals(View.VISIBLE, top.findViewById(R.id.product_none_btn).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.add_shopping_cart_btn).getVisibility());
    }

    /** Opened as launchSelf opens it from a caller's screen. */
    private Host phoneDetails(String id, String name) {
        // The one-element array lets the anonymous ContextWrapper pass the intent out, since a
        // captured local must be effectively final. Overriding startActivity stops launchSelf from
        // starting anything, so Host.start opens exactly the intent launchSelf built, extras
        // included.
        final Intent[] started = new Intent[1];
        ProductDetailsActivity.launchSelf(new ContextWrapper(mApp) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, id, name, true);
        return Host.start(started[0]);
    }

    /** As AccessoryGridView opens it: the product id only. */
    private Intent productDetails(String id) {
        // The extra key is written out here; if the activity reads another key, this intent opens
        // with no id.
        return new Intent(mApp, ProductDetailsActivity.class).putExtra("com.xiaomi.shop.extra_product_id", id);
    }

    private static String text(Activity activity, int id) {
        // A view of another type fails with ClassCastException and a missing one with
        // NullPointerException, either failing the test.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view comes to show the server's picture (400 px square), not its placeholder. */
    private static void assertPhoto(Host host, ImageView view) {
        // Settles up to 20 times, stopping as soon as the served bitmap appears. On failure the
        // message is the drawable's toString, naming what the view shows instead.
        for (int i = 0; i < 20 && !served(view.getDrawable()); i++) {
            host.settle();
        }
        assertTrue(String.valueOf(view.getDrawable()), served(view.getDrawable()));
    }

    private static boolean served(Drawable drawable) {
        // A null drawable fails instanceof, so it counts as not served.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 400;
    }
}
