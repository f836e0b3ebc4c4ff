/*
 * Drives ShopIntentService end to end from a Robolectric activity. Each test opens a Caller
 * screen, which registers a ShopIntentServiceAction under the answer's action name, starts the
 * service with a copy of the request, and runs the Host until its listener has stored an answer.
 * Cart, address, order, review, cancel, update, activity and check-code actions are checked
 * against the answers the server computes, and ReviewListLoader runs through the same screen's
 * LoaderManager. Registrations collect in a static list shared by every Caller, so the @After hook
 * unregisters them between tests.
 */
package com.xiaomi.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xiaomi.boxshop.Host;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.loader.ReviewListLoader;
import com.xiaomi.shop.model.ReviewInfo;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ShopIntentService's actions, started as a caller starts them, each answering the
 * activity registered for them, with the stand-in server's computed answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopIntentServiceTest {
    /**
     * Every action and extra name is built by prefixing P, so each concatenated string must match
     * the service's key exactly.
     */
    private static final String P = "com.xiaomi.shop.";
    private static final String ADD_RESULT = P + "extra_del_add_shopping_cart_result_msg";
    private static final String ADDRESS_RESULT = P + "extra_del_address_result";

    /**
     * Runs after each test, so actions one test's Caller registered with ShopIntentService do not
     * stay registered into the next test.
     */
    @After
    public void unregister() {
        Caller.unregisterAll();
    }

    @Test
    public void cartActionsAnswerTheirListener() {
        Caller c = Caller.open();
        assertEquals(0, count(c));
        // Adding product 3001 with consumption "2" takes the count from 0 to 2, so the count sums
        // quantities rather than distinct products.
        assertEquals("add_success", c.call(add("3001", "2")).getStringExtra(ADD_RESULT));
        assertEquals(2, count(c));
        // The multi-add request has its own action, but its answer is awaited under
        // action_add_shopping_cart; adding "3002,3004" takes the count from 2 to 4.
        Intent several = new Intent(P + "action_muti_add_shopping_cart").putExtra("product", "3002,3004");
        assertEquals("add_success", c.call(P + "action_add_shopping_cart", several).getStringExtra(ADD_RESULT));
        assertEquals(4, count(c));

        // refused adds answer with the server's description and change nothing
        assertEquals("Phone A1 64GB Black is sold out", c.call(add("1003", "1")).getStringExtra(ADD_RESULT));
        // A list holding one sold-out product is refused as a whole: 3002 is not added either, so
        // the count stays at 4.
        several.putExtra("product", "3002,1003");
        assertEquals("Phone A1 64GB Black is sold out",
                c.call(P + "action_add_shopping_cart", several).getStringExtra(ADD_RESULT));
        assertEquals(4, count(c));

        // a shop-pickup cart is counted apart from the home one
        assertEquals("add_success", c.call(add("3001", "1").putExtra(P + "extra_mihome_buy", "12"))
                .getStringExtra(ADD_RESULT));
        // Shop "12"'s pickup count is 1 after one add, while the home count read next is still 4.
        Intent pickup = new Intent(P + "action_update_mihome_shopping_count").putExtra(P + "extra_mihome_buy", "12");
        assertEquals(1, c.call(pickup).getIntExtra(P + "extra_mihome_shopping_count", -9));
        assertEquals(4, count(c));
    }

    @Test
    public void addressOrderReviewAndCancel() throws Exception {
        Caller c = Caller.open();
        Intent address = new Intent(P + "add_address").putExtra(P + "extra_address_consignee", "Li Lei")
                .putExtra(P + "extra_address_province", 2).putExtra(P + "extra_address_city", 36)
                .putExtra(P + "extra_address_district", 384).putExtra(P + "extra_address_location", "1 Example Road")
                .putExtra(P + "extra_address_zipcode", "100000");
        // A copy is sent so that the tel extra added to address afterwards is absent here; the
        // answer is code 6 with a message naming the missing field.
        Intent refused = c.call(new Intent(address));
        assertEquals(6, refused.getIntExtra(ADDRESS_RESULT, -1));
        assertEquals("missing parameter: tel", refused.getStringExtra(P + "extra_del_address_result_msg"));
        Intent added = c.call(address.putExtra(P + "extra_address_tel", "13800000000"));
        assertEquals(0, added.getIntExtra(ADDRESS_RESULT, -1));
        String addressId = added.getStringExtra(P + "extra_add_address_new_id");
        // The edit copies every address field, switches the action and adds the id returned by the
        // add.
        Intent edit = new Intent(address).setAction(P + "edit_address").putExtra(P + "extra_address_id", addressId);
        assertEquals(0, c.call(edit).getIntExtra(ADDRESS_RESULT, -1));
        // An id that matches no address gives code 6, the same code as a missing parameter.
        assertEquals(6, c.call(edit.putExtra(P + "extra_address_id", "none")).getIntExtra(ADDRESS_RESULT, -1));

        // One unit of 3005 is the only cart content, and submitting the order leaves the cart
        // count at 0.
        assertEquals("add_success", c.call(add("3005", "1")).getStringExtra(ADD_RESULT));
        Intent submitted = c.call(new Intent(P + "action_order_submit").putExtra(P + "extra_submit_json",
                new JSONObject().put("address_id", addressId).toString()));
        assertTrue(submitted.getBooleanExtra(P + "extra_submit_result", false));
        JSONObject order = new JSONObject(submitted.getStringExtra(P + "extra_submit_json")).getJSONObject("data");
        assertEquals("19", order.getString("total"));
        assertEquals(0, count(c));

        // the ordered goods wait for a review; once reviewed they show so, and a second review is refused
        ReviewListLoader reviews = new ReviewListLoader(c);
        assertEquals(0, goods(c.<ReviewListLoader.Result>load(reviews), "3005").getIsComment());
        Intent review = new Intent(P + "action_review_submit").putExtra(P + "extra_review_goods_id", "3005")
                .putExtra(P + "extra_review_quality_rate", "5").putExtra(P + "extra_review_service_rate", "4")
                .putExtra(P + "extra_review_deliver_rate", "5").putExtra(P + "extra_review_content", "Fits well");
        assertTrue(c.call(review).getBooleanExtra(P + "result", false));
        // A repeated review is refused by an answer that has no "result" extra at all, rather than
        // false.
        assertFalse(c.call(review).hasExtra(P + "result"));
        // forceLoad only starts the work; settle lets the Host run it until the result has been
        // delivered to onLoadFinished.
        reviews.forceLoad();
        c.host.settle();
        ReviewListLoader.Result firstPage = c.last();
        assertEquals(ReviewInfo.COMMENT_OK, goods(firstPage, "3005").getIsComment());
        // the next (empty) page is appended to the first
        reviews.nextPage();
        c.host.settle();
        // Equal sizes show that the appended second page contributed no entries.
        assertEquals(firstPage.mReviewList.size(), c.<ReviewListLoader.Result>last().mReviewList.size());

        Intent cancel = new Intent(P + "action_cancel_order").putExtra(P + "extra_payment_order_id",
                order.getString("order_id"));
        assertTrue(c.call(cancel).getBooleanExtra(P + "result", false));
        // Cancelling an already cancelled order is refused the same way as a second review.
        assertFalse(c.call(cancel).hasExtra(P + "result"));
        Intent delete = new Intent(P + "del_address").putExtra(P + "extra_address_id", addressId);
        assertEquals(0, c.call(delete).getIntExtra(ADDRESS_RESULT, -1));
        // Deleting the same address twice gives code 6 the second time.
        assertEquals(6, c.call(delete).getIntExtra(ADDRESS_RESULT, -1));
    }

    @Test
    public void codesUpdateAndActivity() throws Exception {
        Caller c = Caller.open();
        // this build is the server's newest, so no update is offered and the check is recorded
        assertFalse(c.call(new Intent(P + "action_check_update")).hasExtra(P + "extra_update_url"));
        // A successful check stores a positive value under pref_last_update_is_ok; the default 0
        // makes a missing preference fail.
        assertTrue(Utils.Preference.getLongPref(c, "pref_last_update_is_ok", 0) > 0);
        Intent activity = c.call(new Intent(P + "action_check_activity"));
        assertEquals("http://m.shop.example/activity/spring.html", activity.getStringExtra(P + "extra_activity_url"));
        assertEquals("3", activity.getStringExtra(P + "extra_activity_version"));

        // the check code the picture shows is accepted, another one is not
        String picture = c.call(new Intent(P + "action_fetch_vcode")).getStringExtra(P + "extra_checkcode_url");
        // read decodes the QR code drawn in the picture at that URL, giving the text a user would
        // type.
        String code = read(picture);
        // Appending "1" gives a code that differs from the right one; the refusal carries no
        // result extra.
        Intent verify = new Intent(P + "action_verify_vcode").putExtra(P + "extra_checkcode_vcode", code + "1");
        assertFalse(c.call(verify).hasExtra(P + "extra_checkcode_result"));
        verify.putExtra(P + "extra_checkcode_vcode", code);
        assertTrue(c.call(verify).getBooleanExtra(P + "extra_checkcode_result", false));
        String defence = c.call(new Intent(P + "action_fetch_defense_hacker_vcode"))
                .getStringExtra(P + "extra_checkcode_url");
        // The defence picture holds a four-character code.
        assertEquals(4, read(defence).length());

        Intent fcode = new Intent(P + "action_verify_fcode").putExtra(P + "extra_checkcode_fcode", "FTV-0002");
        // A valid F-code answers with its id and a comma-separated list of ids.
        Intent valid = c.call(fcode);
        assertTrue(valid.getBooleanExtra(P + "extra_checkcode_result", false));
        assertEquals("2001", valid.getStringExtra(P + "extra_checkcode_id"));
        assertEquals("2001,4001", valid.getStringExtra(P + "extra_checkcode_list"));
        Intent invalid = c.call(fcode.putExtra(P + "extra_checkcode_fcode", "F-NONE"));
        assertFalse(invalid.hasExtra(P + "extra_checkcode_result"));
        // The refusal message quotes the rejected F-code.
        assertEquals("invalid F-code: F-NONE", invalid.getStringExtra(P + "extra_checkcode_message"));
    }

    /**
     * Builds a plain add-to-cart request; both the product id and the quantity travel as strings.
     */
    private static Intent add(String productId, String consumption) {
        return new Intent(P + "action_add_shopping_cart").putExtra("product_id", productId)
                .putExtra("consumption", consumption);
    }

    private static int count(Caller c) {
        // The -9 default makes a missing extra fail the count assertions instead of passing as 0.
        return c.call(new Intent(P + "action_update_shopping_count")).getIntExtra(P + "extra_shopping_count", -9);
    }

    /**
     * Linear search over the review list; the AssertionError names the goods id when it is absent.
     */
    private static ReviewInfo goods(ReviewListLoader.Result result, String goodsId) {
        for (ReviewInfo info : result.mReviewList) {
            if (info.getGoodsId().equals(goodsId)) {
                return info;
            }
        }
        throw new AssertionError("no goods " + goodsId + " to review");
    }

    /** What a user reads off a check-code picture (the stand-in draws the code as a QR code). */
    private static String read(String url) throws Exception {
        // getRGB copies the pixels row by row with a scan width equal to the image width, which is
        // the layout RGBLuminanceSource expects; the PURE_BARCODE hint tells QRCodeReader that the
        // image holds only the code.
        BufferedImage image = ImageIO.read(new URL(url));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /**
     * A caller's screen: it registers for ShopIntentService's answers and hosts loaders with an
     * EmptyLoadingView as their progress view, as the shop's screens do.
     */
    public static class Caller extends FragmentActivity implements ShopIntentService.Listener,
            LoaderManager.LoaderCallbacks<BaseResult> {
        /**
         * Static, so unregisterAll can drop the registrations of every Caller a test opened.
         */
        private static final List<ShopIntentServiceAction> sRegistered = new ArrayList<ShopIntentServiceAction>();
        /**
         * Answers are keyed by action name; a later answer for the same name replaces the earlier
         * one.
         */
        public final Map<String, Intent> answers = new HashMap<String, Intent>();
        /**
         * Every result delivered to onLoadFinished, in order; load clears it, so a load that
         * delivers a saved answer and then a fresh one leaves two entries.
         */
        public final List<BaseResult> results = new ArrayList<BaseResult>();
        public EmptyLoadingView loading;
        public Host host;
        private Loader<BaseResult> mLoader;
        /**
         * Raised on each load so every initLoader uses a new id; LoaderManager would keep the
         * existing loader for an id it already holds and never call onCreateLoader with the new
         * loader.
         */
        private int mLoaderId;

        public static Caller open() {
            // The explicit intent starts a Caller, and top() is cast to Caller, so the started
            // screen must be the top one.
            Host host = Host.start(new Intent(RuntimeEnvironment.getApplication(), Caller.class));
            Caller caller = (Caller) host.top();
            caller.host = host;
            return caller;
        }

        public static void unregisterAll() {
            for (ShopIntentServiceAction action : sRegistered) {
                ShopIntentService.unregisterAction(action);
            }
            sRegistered.clear();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The loading view is the whole content view, so tests find its empty_text and button
            // through it.
            loading = new EmptyLoadingView(this, null);
            setContentView(loading);
        }

        public Intent call(Intent request) {
            // The answer is awaited under the request's own action name.
            return call(request.getAction(), request);
        }

        /** Starts the service on request; returns what the listener registered for answerAs receives. */
        public Intent call(final String answerAs, Intent request) {
            ShopIntentServiceAction action = new ShopIntentServiceAction(answerAs, this);
            ShopIntentService.registerAction(action);
            sRegistered.add(action);
            // Dropping the previous answer first makes await wait for this call's answer instead
            // of returning a stale one.
            answers.remove(answerAs);
            // A copy is started, so the caller's intent keeps its fields and only the copy is
            // given the explicit service class.
            startService(new Intent(request).setClass(this, ShopIntentService.class));
            await(() -> answers.containsKey(answerAs));
            return answers.get(answerAs);
        }

        @Override
        public void onServiceCompleted(String action, Intent callbackIntent) {
            answers.put(action, callbackIntent);
        }

        /** Starts loader with initLoader, lets it finish and returns the last result delivered. */
        @SuppressWarnings("unchecked")
        public <R extends BaseResult> R load(Loader<?> loader) {
            // The loader is kept in a field because onCreateLoader, called from initLoader, has to
            // return it.
            mLoader = (Loader<BaseResult>) loader;
            results.clear();
            getSupportLoaderManager().initLoader(++mLoaderId, null, this);
            host.settle();
            // If no result was delivered, results.get(-1) throws IndexOutOfBoundsException.
            return last();
        }

        @SuppressWarnings("unchecked")
        public <R extends BaseResult> R last() {
            return (R) results.get(results.size() - 1);
        }

        /** Lets the box run until done holds (work on threads Host does not watch), within bounds. */
        public void await(BooleanSupplier done) {
            // At most 20 settle rounds; the loop stops as soon as done holds, for example after 3
            // rounds when the answer arrives on the third.
            for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
                host.settle();
            }
            assertTrue("no answer in time", done.getAsBoolean());
        }

        @Override
        public Loader<BaseResult> onCreateLoader(int id, Bundle args) {
            ((BaseLoader<?>) mLoader).setProgressNotifiable(loading);
            return mLoader;
        }

        @Override
        public void onLoadFinished(Loader<BaseResult> loader, BaseResult data) {
            // Every delivery is appended, so last() is the newest one.
            results.add(data);
        }

        @Override
        public void onLoaderReset(Loader<BaseResult> loader) {
        }
    }
}
