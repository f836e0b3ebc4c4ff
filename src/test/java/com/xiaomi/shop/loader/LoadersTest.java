/*
 * Runs the shop's loaders through ShopIntentServiceTest's Caller screen and checks both the parsed
 * data and the framework around them. On success the EmptyLoadingView is hidden; on failure it
 * shows a status text and a retry button. Paged loaders merge later pages into the earlier result,
 * and a cache key makes a load deliver the saved answer before the fresh one, kept apart per user
 * when the loader is user-related. Probe, a minimal BasePageLoader, records only the first data
 * key of each page's answer, so a test can tell which URL answered and in what order.
 */
package com.xiaomi.shop.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.ShopIntentServiceTest.Caller;
import com.xiaomi.shop.model.LotteryInfo;
import com.xiaomi.shop.model.ReserveDateInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop's loaders run by a screen (initLoader, an EmptyLoadingView as progress view)
 * against the stand-in, and the rules of their framework: error statuses, retry, cache, pages.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    /**
     * Port 1 on the loopback address has no server, so loading from it fails with the
     * network-unavailable status.
     */
    private static final String NO_SERVER = "http://127.0.0.1:1/";

    @After
    public void unregister() {
        Caller.unregisterAll();
    }

    @Test
    public void loadersDeliverTheServersAnswers() {
        Caller c = Caller.open();
        List<LotteryInfo> lottery = c.<LotteryLoader.Result>load(new LotteryLoader(c)).mLotteryInfos;
        assertEquals(3, lottery.size());
        // The second lottery item is a native entry whose URL is the word "recharge" rather than a
        // web address.
        assertEquals(LotteryInfo.ITEM_TYPE_NATIVE, lottery.get(1).getItemType());
        assertEquals("recharge", lottery.get(1).getUrl());
        assertEquals("http://m.shop.example/activity/spring.html", lottery.get(2).getUrl());
        // A successful load leaves the progress view hidden.
        assertEquals(View.GONE, c.loading.getVisibility());

        MiPhoneSalesRecordLoader.Result sale = c.load(new MiPhoneSalesRecordLoader(c, "860000000000001", "A1B2C3"));
        assertEquals("Phone A1 16GB Black", sale.miPhoneSalesRecordInfo.getMiPhoneName());
        assertEquals(3, c.<PrepaidRechargeLoader.Result>load(new PrepaidRechargeLoader(c)).mPrepaidRechargeInfos.size());

        List<ReserveDateInfo> days = c.<ReserveDateInfoLoader.Result>load(new ReserveDateInfoLoader(c, 12))
                .mReserverDateInfos;
        assertEquals(3, days.size());
        // A day with status 1 lists five times starting at 10:00; any other status lists a single
        // "closed" entry.
        for (ReserveDateInfo day : days) {
            // open days list the shop's five hours, closed ones say so
            String first = day.getReserveTimeList().get(0).getTime();
            assertEquals(day.getStatus() == 1 ? "10:00" : "closed", first);
            assertEquals(day.getStatus() == 1 ? 5 : 1, day.getReserveTimeList().size());
        }
        ReserveMiHomeListLoader.Result homes = c.load(new ReserveMiHomeListLoader(c));
        assertEquals("北京小米之家", homes.mReserverMiHomeListInfos.get(0).getMiHomeName());
        assertEquals(21, homes.mReserverMiHomeListInfos.get(1).getMiHomeId());
        assertEquals(2, homes.mReserverMiHomeListInfos.get(1).getserviceTypes().size());

        ServiceProvinceInfoLoader.Result provinces = c.load(new ServiceProvinceInfoLoader(c));
        assertEquals(2, provinces.mServiceStationProvinceInfos.size());
        ServiceStationInfoLoader.Result stations = c.load(new ServiceStationInfoLoader(c, "beijing"));
        assertEquals(2, stations.mServiceStationInfos.size());
        assertEquals("010-00000001", stations.mServiceStationInfos.get(0).getSationPhone());

        BoxProductLoader product = new BoxProductLoader(c);
        // The product id must be set before load, because it is needed when the request is made.
        product.setProductId("2101");
        assertEquals("TV Box", c.<BoxProductLoader.Result>load(product).mProductDetailsInfo.getProductName());
        assertEquals(View.GONE, c.loading.getVisibility());
    }

    @Test
    public void rechargeOrderSecurityKeyAndCancel() {
        Caller c = Caller.open();
        RechargeViewLoader view = new RechargeViewLoader(c, "R1001");
        // With setNeedSecurityKey(true), the unpaid order (status 1) comes back with a key that
        // begins with its own order number.
        view.setNeedSecurityKey(true);
        RechargeViewLoader.Result unpaid = c.load(view);
        assertEquals(1, unpaid.mRechargeInfo.getOrderStatus());
        assertTrue(unpaid.mSecurityKey, unpaid.mSecurityKey.startsWith("out_trade_no=\"R1001\""));

        Intent cancel = new Intent("com.xiaomi.shop.action_cancel_recharge")
                .putExtra("com.xiaomi.shop.extra_payment_order_id", "R1001");
        assertTrue(c.call(cancel).getBooleanExtra("com.xiaomi.shop.result", false));
        assertFalse(c.call(cancel).hasExtra("com.xiaomi.shop.result"));
        // a cancelled order is not asked for a key
        view.forceLoad();
        c.host.settle();
        RechargeViewLoader.Result cancelled = c.last();
        assertEquals(0, cancelled.mRechargeInfo.getOrderStatus());
        assertNull(cancelled.mSecurityKey);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, c.loading.getVisibility());
    }

    @Test
    public void nextPageAppendsToTheLoadedPages() {
        Caller c = Caller.open();
        // Page 1 answers with data key "items" and page 2 with "products"; merge keeps the earlier
        // page first.
        Probe pages = new Probe(c, null, false, HostManager.getLottery());
        pages.mNextUrl = HostManager.getRechargeProductList();
        c.load(pages);
        pages.nextPage();
        c.host.settle();
        assertEquals(List.of("items", "products"), c.<Probe.Result>last().mKeys);

        RechargeListLoader list = new RechargeListLoader(c);
        assertEquals(2, c.<RechargeListLoader.Result>load(list).mRechargeList.size());
        list.nextPage();
        c.host.settle();
        // The second page of the recharge list adds nothing, so the size stays at 2.
        assertEquals(2, c.<RechargeListLoader.Result>last().mRechargeList.size());
    }

    @Test
    public void errorStatusesReachTheLoadingViewAndRetryLoadsAgain() {
        Caller c = Caller.open();
        // An unreachable host maps to network_unavaliable, a missing page under the API root to
        // service_unavailiable, and an image answer that is not JSON to data_error.
        String[][] cases = {
            {NO_SERVER, c.getString(R.string.network_unavaliable)},
            {HostManager.URL_XIAOMI_SHOPAPI_ROOT + "no/such/page", c.getString(R.string.service_unavailiable)},
            {"http://img.shop.example/pic/box-front.png", c.getString(R.string.data_error)},
        };
        Probe probe = null;
        for (String[] failing : cases) {
            // A new Probe for each case; load also gives it a new loader id.
            probe = new Probe(c, null, false, failing[0]);
            assertTrue(c.<Probe.Result>load(probe).isError());
            assertEquals(View.VISIBLE, c.loading.getVisibility());
            assertEquals(failing[1], ((TextView) c.loading.findViewById(R.id.empty_text)).getText().toString());
        }
        // Retry reloads the last probe, which now reads the changed mUrl when it builds its
        // request and answers with "items".
        probe.mUrl = HostManager.getLottery();
        View retry = c.loading.findViewById(R.id.button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        c.host.settle();
        assertEquals(List.of("items"), c.<Probe.Result>last().mKeys);
        assertEquals(View.GONE, c.loading.getVisibility());
    }

    @Test
    public void cacheDeliversTheSavedAnswerFirstThenTheFreshOne() throws Exception {
        Caller c = Caller.open();
        String lottery = HostManager.getLottery();
        String products = HostManager.getRechargeProductList();
        // With key "k": the first load has nothing saved and delivers only the fresh "items"; the
        // second delivers the saved "items" and then the fresh "products".
        assertEquals(List.of("items"), answers(c, new Probe(c, "k", false, lottery)));
        assertEquals(List.of("items", "products"), answers(c, new Probe(c, "k", false, products)));
        // a failed refresh leaves the saved answer showing and only toasts
        assertEquals(List.of("products"), answers(c, new Probe(c, "k", false, NO_SERVER)));
        assertEquals(c.getString(R.string.network_unavaliable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, c.loading.getVisibility());

        // a user's saved answers are not another user's
        assertEquals(List.of("items"), answers(c, new Probe(c, "u", true, lottery)));
        // sUuid is read and set through reflection to act as another user; restoring it before the
        // last load shows the first user's saved "items" instead of the "products" saved for the
        // other user.
        Field uuid = ShopApp.class.getDeclaredField("sUuid");
        uuid.setAccessible(true);
        Object user = uuid.get(null);
        uuid.set(null, "another-user");
        assertEquals(List.of("products"), answers(c, new Probe(c, "u", true, products)));
        uuid.set(null, user);
        assertEquals(List.of("items"), answers(c, new Probe(c, "u", true, NO_SERVER)));
    }

    /** The answers the screen got from loading probe, each as the data keys of its pages. */
    private static List<String> answers(Caller c, Probe probe) {
        // load clears c.results first, so the list covers only this probe's deliveries; a merged
        // two-page result shows as "items+products".
        c.load(probe);
        List<String> answers = new ArrayList<String>();
        for (BaseResult result : c.results) {
            answers.add(String.join("+", ((Probe.Result) result).mKeys));
        }
        return answers;
    }

    /**
     * A paged loader as a caller writes one on the framework: page 1 from mUrl, later pages from
     * mNextUrl; a result keeps the first data key of each page's answer.
     */
    static class Probe extends BasePageLoader<Probe.Result> {
        /**
         * Both URLs are read whenever a request is built, so changing them affects the next load
         * or retry.
         */
        String mUrl;
        String mNextUrl;
        private final String mKey;
        private final boolean mUserRelated;

        Probe(Context context, String key, boolean userRelated, String url) {
            super(context);
            mKey = key;
            mUserRelated = userRelated;
            mUrl = url;
        }

        @Override
        protected String getCacheKey() {
            return mKey;
        }

        @Override
        protected boolean isUserRelated() {
            return mUserRelated;
        }

        @Override
        protected UpdateTask getUpdateTask() {
            return new PageUpdateTask() {
                @Override
                protected Request getRequest(int pageIndex) {
                    // Page 1 comes from mUrl; any other page index comes from mNextUrl.
                    return new Request(pageIndex == 1 ? mUrl : mNextUrl);
                }

                @Override
                protected Result merge(Result oldResult, Result newResult) {
                    // oldResult is null for page 1; later, the earlier keys are inserted in front,
                    // keeping the pages in order.
                    if (oldResult != null) {
                        newResult.mKeys.addAll(0, oldResult.mKeys);
                    }
                    return newResult;
                }
            };
        }

        @Override
        protected Result parseResult(JSONObject json, Result result) {
            // An answer without a "data" object adds nothing; a "data" object with no keys would
            // make next() throw NoSuchElementException.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.mKeys.add(data.keys().next());
            }
            return result;
        }

        @Override
        protected Result getResultInstance() {
            return new Result();
        }

        static class Result extends BaseResult {
            List<String> mKeys = new ArrayList<String>();

            @Override
            protected int getCount() {
                // One key per parsed page, so two merged pages count 2.
                return mKeys.size();
            }

            @Override
            public BaseResult shallowClone() {
                // The clone shares the same mKeys list, so keys added through either result show
                // in both.
                Result result = new Result();
                result.mKeys = mKeys;
                return result;
            }
        }
    }
}
