/*
 * Robolectric tests drive the product screen with remote key presses through Host, reaching it
 * either from the first item of the gallery or by starting BoxProductActivity with an EXTRA_ID
 * intent. The static helpers read state from whichever activity Host reports on top, and
 * ShoppingCartTest reuses text, string and qr. Each test moves focus with DPAD and ENTER, then
 * checks visibility, focus, toasts, the pager position or the next screen. The video test fires
 * the VideoView's prepared and completion listeners itself through the shadow to stand for the
 * player's events.
 */
package com.xiaomi.boxshop.ui;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xiaomi.boxshop.Host;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.Screen;
import com.xiaomi.boxshop.activity.BoxProductActivity;
import com.xiaomi.boxshop.activity.MainActivity;
import com.xiaomi.boxshop.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The product screen, add to cart from it, and the video player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.TV)
public class BoxProductTest {

    /** The first Hot item (TV 47-inch: three photos and a video, sold on the box) opened from the gallery. */
    private static Host openFirstHotItem() {
        // DOWN moves focus from the title bar into the Hot page, and ENTER opens the focused item.
        Host host = Host.launch();
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_ENTER);
        // Failing here means every test that uses this helper starts on the product screen.
        assertTrue(host.top() instanceof BoxProductActivity);
        return host;
    }

    /** The product screen as HotFragment opens it (BoxProductActivity.launchSelf). */
    private static Host openProduct(String id) {
        // Starting by intent skips the gallery, so a test can open any product id, including ones
        // the Hot page does not list.
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), BoxProductActivity.class)
                .putExtra("EXTRA_ID", id));
    }

    static View view(Host host, int id) {
        // Looks only in the top activity, so after a screen change the same helper reads the new
        // screen. It gives null if the id is not in that layout.
        return host.top().findViewById(id);
    }

    static String text(Host host, int id) {
        // The cast throws if the id names a view that is not a TextView.
        return ((TextView) view(host, id)).getText().toString();
    }

    static boolean shown(Host host, int id) {
        // INVISIBLE and GONE both count as not shown.
        return view(host, id).getVisibility() == View.VISIBLE;
    }

    static String string(int id, Object... args) {
        // Formats through the app's resources, so expected texts follow the templates under the
        // test's qualifiers instead of being written out.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The text of the QR code an ImageView shows. */
    static String qr(ImageView image) throws Exception {
        // Expects the ImageView to hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel. For example, a 300 by 300 code needs 90000 entries.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        // A stride equal to the width packs the rows with no gaps, which is the layout
        // RGBLuminanceSource reads.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // HybridBinarizer turns luminance into black and white. decode throws if it finds no code,
        // and that exception fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
    }

    @Test
    public void productScreenShowsTheProductAndPagesWithTheRemote() {
        Host host = openFirstHotItem();
        assertEquals("TV 47-inch", text(host, R.id.title));
        assertEquals(string(R.string.price_only_template, "2999"), text(host, R.id.price));
        assertEquals("A 47-inch 3D television with a quad-core box built in.", text(host, R.id.info));
        ViewPager pager = (ViewPager) view(host, R.id.view_pager);
        // Three photos plus the video tile give four pages.
        assertEquals(4, pager.getAdapter().getCount());
        // For this item add_cart is the only one of the three purchase buttons that shows.
        assertTrue(shown(host, R.id.add_cart) && !shown(host, R.id.more_info) && !shown(host, R.id.out_of_stock));

        // UP hides the bottom bar. ENTER brings it back with focus on add_cart.
        host.press(KEYCODE_DPAD_UP);
        assertFalse(shown(host, R.id.bottom_view));
        host.press(KEYCODE_ENTER);
        assertTrue(shown(host, R.id.bottom_view));
        assertSame(view(host, R.id.add_cart), host.focus());
        // With focus on add_cart, RIGHT and LEFT still turn the pager: 0 to 1 to 2, then back to
        // 1.
        host.press(KEYCODE_DPAD_RIGHT);
        host.press(KEYCODE_DPAD_RIGHT);
        assertEquals(2, pager.getCurrentItem());
        host.press(KEYCODE_DPAD_LEFT);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void moreInfoShowsTheProductQrAndSoldOutShowsOutOfStock() throws Exception {
        // Product 1001 shows more_info in place of add_cart.
        Host host = openProduct("1001");
        assertTrue(shown(host, R.id.more_info) && !shown(host, R.id.add_cart));
        // Two DOWNs and ENTER open the QR overlay from the more_info button.
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_ENTER);
        assertTrue(shown(host, R.id.qrView));
        // The QR text is the mobile shop's page for the same product id.
        assertEquals("http://m.shop.example/index.html#ac=product&op=view&product_id=1001",
                qr((ImageView) view(host, R.id.qr)));
        // BACK closes the overlay first and leaves the product screen open.
        host.press(KEYCODE_BACK);
        assertFalse(shown(host, R.id.qrView));
        assertTrue(host.top() instanceof BoxProductActivity);

        // For 1003 only out_of_stock shows, with neither buying button.
        host = openProduct("1003");
        assertEquals("Phone A1 64GB Black", text(host, R.id.title));
        assertTrue(shown(host, R.id.out_of_stock) && !shown(host, R.id.add_cart) && !shown(host, R.id.more_info));
    }

    @Test
    public void addToCartThenToCartOpensTheCartTab() {
        Host host = openFirstHotItem();
        // The same two DOWNs and ENTER, which here land on add_cart.
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_ENTER);
        assertEquals(string(R.string.added_shopping_cart), ShadowToast.getTextOfLatestToast());
        // to_cart replaces add_cart and takes focus, so the next ENTER goes straight to the cart.
        assertTrue(shown(host, R.id.to_cart) && !shown(host, R.id.add_cart));
        assertSame(view(host, R.id.to_cart), host.focus());

        host.press(KEYCODE_ENTER);
        assertTrue(host.top() instanceof MainActivity);
        // Page 2 of the main pager is the cart tab, holding exactly this one line at 2999.
        assertEquals(2, ((MainActivity) host.top()).mainFragment.viewPager.getCurrentItem());
        assertEquals("1", text(host, R.id.shopping_num));
        assertEquals(string(R.string.price_only_template, "2999"), text(host, R.id.payment));
        assertEquals("TV 47-inch", text(host, R.id.name));
    }

    @Test
    public void refusedAddShowsTheServerDescription() {
        // TV 47-inch may be bought once per order: a second add is refused.
        Host host = null;
        // Each round opens a fresh product screen and adds 2001. The first add succeeds and the
        // second is refused, because the cart keeps its contents between screens. host ends on the
        // second screen.
        for (int i = 0; i < 2; i++) {
            host = openProduct("2001");
            host.press(KEYCODE_DPAD_DOWN);
            host.press(KEYCODE_DPAD_DOWN);
            host.press(KEYCODE_ENTER);
        }
        // The toast shows the server's description word for word, not the added_shopping_cart
        // string.
        assertEquals("at most 1 of TV 47-inch per order", ShadowToast.getTextOfLatestToast());
        // A refused add leaves add_cart in place and no to_cart.
        assertTrue(shown(host, R.id.add_cart) && !shown(host, R.id.to_cart));
    }

    @Test
    public void videoTilePlaysItsUrlUpDownSetTheVolumeAndTheEndClosesThePlayer() {
        Host host = openFirstHotItem();
        // Three RIGHTs turn the pager from page 0 to page 3, the video tile. DOWN and ENTER then
        // start VideoPlayerActivity.
        for (int i = 0; i < 3; i++) {
            host.press(KEYCODE_DPAD_RIGHT);
        }
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_ENTER);
        Activity player = host.top();
        assertTrue(player instanceof VideoPlayerActivity);
        VideoView video = (VideoView) player.findViewById(R.id.video_player_view);
        // The shadow records the URI the player gave the VideoView.
        assertEquals("http://video.shop.example/v/tv47.mp4", shadowOf(video).getVideoURIString());
        // the box's player has the stream ready: the buffering dialog goes
        shadowOf(video).getOnPreparedListener().onPrepared(null);

        AudioManager audio = (AudioManager) player.getSystemService(Activity.AUDIO_SERVICE);
        // Starting at 5 makes each step visible: UP gives 6 and two DOWNs give 4, one music-stream
        // step per press.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        host.press(KEYCODE_DPAD_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.press(KEYCODE_DPAD_DOWN);
        host.press(KEYCODE_DPAD_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // the box's player reaches the end of the video
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // settle lets the player's finish take effect, so the product screen is on top again.
        host.settle();
        assertTrue(host.top() instanceof BoxProductActivity);
    }
}
