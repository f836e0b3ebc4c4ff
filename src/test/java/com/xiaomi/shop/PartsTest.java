/*
 * Tests smaller library parts, called the way their callers call them: HostManager cookies, sized
 * image URLs from BoxImageUtil, QR bitmaps from QrUtil, ImageLoader filling a view, JSON parsers
 * on missing or bad fields, and the camera choice of GingerbreadOpenCameraInterface. Unlike the UI
 * tests it sets no TV qualifier. Tests that depend on background work poll with sleeps up to a
 * bounded count, idling the main looper where results are posted there.
 */
package com.xiaomi.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.util.BoxImageUtil;
import com.xiaomi.boxshop.util.QrUtil;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.AccessoryInfo;
import com.xiaomi.shop.model.HistoryInfo;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.MiPhoneDetailInfo;
import com.xiaomi.shop.model.WaterMarkInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.zxing.camera.open.GingerbreadOpenCameraInterface;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The smaller public parts, used as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void hostManagerCookies() throws Exception {
        // the app sets the platform cookie on a worker thread as it starts
        CookieManager cookies = CookieManager.getInstance();
        // Waits up to 250 × 20 ms, which is 5 s, for the startup work to set the cookie.
        for (int i = 0; i < 250 && cookies.getCookie(HostManager.DOMAIN_BASE) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Android_native=platform", cookies.getCookie(HostManager.DOMAIN_BASE));
        // Arguments are name, value and domain.
        HostManager.setCookie(mApp, "serviceToken", "t1", HostManager.DOMAIN_T_HD);
        assertTrue(cookies.getCookie(HostManager.DOMAIN_T_HD).contains("serviceToken=t1"));
        // removing the login cookies drops the token and sets the platform cookie again
        HostManager.removeLoginCookies(mApp);
        String left = cookies.getCookie(HostManager.DOMAIN_T_HD);
        // Passes if no cookie is left or if none of them holds the token. The message shows what
        // is left.
        assertFalse(left, left != null && left.contains("serviceToken=t1"));
        assertTrue(cookies.getCookie(HostManager.DOMAIN_BASE).contains("Android_native=platform"));
    }

    @Test
    public void sizedImageUrls() {
        // Existing width and height parameters are replaced in place, keeping the others in order.
        // A URL without them gets both appended.
        assertEquals("http://i.example/fk/a.jpg?width=300&q=80&height=400",
                sized("http://i.example/fk/a.jpg?width=10&q=80&height=20"));
        assertEquals("http://i.example/fk/a.jpg?width=300&height=400", sized("http://i.example/fk/a.jpg"));
        // An existing "!WxH" suffix is replaced, and a plain file name gets one before the
        // extension.
        assertEquals("http://i.example/a!300x400.jpg", sized("http://i.example/a!10x20.jpg"));
        assertEquals("http://i.example/a!300x400.jpg", sized("http://i.example/a.jpg"));
        // The "_TTwWhH" form is replaced in place. When "!s" follows the extension, the _TT form
        // goes before the extension and the suffix is kept.
        assertEquals("http://i.example/a!b_TTw300h400.jpg", sized("http://i.example/a!b_TTw10h20.jpg"));
        assertEquals("http://i.example/a_TTw300h400.jpg!s", sized("http://i.example/a.jpg!s"));
        Image invalid = new Image("");
        // An Image the method treats as invalid comes back as the same object, unsized.
        assertSame(invalid, BoxImageUtil.createImage(invalid, 300, 400));
    }

    private static String sized(String url) {
        return BoxImageUtil.createImage(new Image(url), 300, 400).getFileUrl();
    }

    @Test
    public void qrBitmapDecodesToItsText() throws Exception {
        String text = "http://m.shop.example/index.html#ac=product&op=view&product_id=1001";
        // The bitmap must decode back to exactly the encoded text.
        Bitmap qr = QrUtil.Create2DCode(text);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void imageLoaderFillsTheViewWithTheSizedPicture() throws Exception {
        ImageView view = new ImageView(mApp);
        // The 120 by 80 size is requested through the URL that createImage builds.
        Image photo = BoxImageUtil.createImage(new Image("http://img.shop.example/pic/box-front.png"), 120, 80);
        ImageLoader.getInstance().loadImage(view, photo, R.drawable.app_icon);
        // Polls up to 200 × 50 ms, which is 10 s, idling the main looper so the posted result is
        // applied to the view.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The picture shown has the requested size.
        assertEquals(120, shown.getWidth());
        assertEquals(80, shown.getHeight());
    }

    @Test
    public void parsersOnMissingFields() throws Exception {
        // Round trip through toString and valueOf.
        HistoryInfo history = HistoryInfo.valueOf(new HistoryInfo("2101", new Image("http://i.example/a.png")).toString());
        assertEquals("2101", history.getProductId());
        assertEquals("http://i.example/a.png", history.getPhoto().getFileUrl());
        // Missing fields become empty strings and an invalid photo. Text that is not JSON gives
        // null.
        HistoryInfo empty = HistoryInfo.valueOf("{}");
        assertEquals("", empty.getProductId());
        assertFalse(empty.getPhoto().isValid());
        assertNull(HistoryInfo.valueOf("not json"));

        // An hour ahead, while valid_time 1 is long past.
        long later = System.currentTimeMillis() + 3600000;
        JSONObject low = new JSONObject().put("title", "Low").put("describe", "d").put("valid_time", later);
        JSONObject high = new JSONObject().put("title", "Spring sale").put("describe", "10% off")
                .put("valid_time", later);
        JSONObject expired = new JSONObject().put("title", "Old").put("describe", "d").put("valid_time", 1);
        // Both message and each entry's message are JSON encoded as strings inside the outer JSON.
        JSONObject message = new JSONObject()
                .put("sale", new JSONArray().put(entry(1, low)).put(entry(3, high)))
                .put("old", new JSONArray().put(entry(1, expired)));
        List<WaterMarkInfo> marks = WaterMarkInfo.valueOf(new JSONObject().put("code", 0)
                .put("message", message.toString()));
        // the highest level of a type is kept, expired ones are dropped, missing fields stay empty
        assertEquals(1, marks.size());
        WaterMarkInfo mark = marks.get(0);
        assertEquals("sale", mark.getType());
        assertEquals("Spring sale", mark.getTitle());
        assertEquals("10% off", mark.getDescribtion());
        assertEquals("", mark.getProductId());
        assertEquals("", mark.getLinkUrl());
        assertEquals(0, mark.getPushTime());
        // A nonzero code gives null.
        assertNull(WaterMarkInfo.valueOf(new JSONObject().put("code", 1)));

        // Empty data still parses, with empty strings for describe and purchase type.
        MiPhoneDetailInfo phone = MiPhoneDetailInfo.valueOf(new JSONObject().put("result", "ok")
                .put("data", new JSONObject()));
        assertEquals("", phone.getDescribe());
        assertEquals("", phone.getPurchaseType());
        assertEquals("", AccessoryInfo.valueOf(new JSONObject().put("image_url", "http://i.example/a.png"))
                .getProductId());
    }

    private static JSONObject entry(int level, JSONObject message) throws Exception {
        return new JSONObject().put("level", level).put("message", message.toString());
    }

    @Test
    public void opensTheBackCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Front camera at id 0 and back camera at id 1. Opening must pick id 1, not the first
        // camera.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        try {
            Camera camera = new GingerbreadOpenCameraInterface().open();
            assertNotNull(camera);
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            camera.release();
        } finally {
            // Clearing in finally keeps these cameras from leaking into other tests.
            ShadowCamera.clearCameraInfo();
        }
    }
}
