/*
 * Loads the user's recharge orders page by page, asking for each page with its index and a fixed
 * page size. Each parsed page is appended to the result built so far. All pages share one cache
 * key, and merge grows a single Result in place rather than copying it.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.RechargeInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Recharge order list loader
 */
public class RechargeListLoader extends BasePageLoader<RechargeListLoader.Result> {
    private final String CACHE_KEY = "RechargeList";
    private final String TAG = "RechargeListLoader";

    public RechargeListLoader(Context context) {
        super(context);
    }

    @Override
    public Result getResultInstance() {
        return new Result();
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new RechargeListUpdateTask();
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    @Override
    protected boolean isUserRelated() {
        return true;
    }

    @Override
    protected Result parseResult(JSONObject data,
                                 Result result) throws Exception {
        // Logs the whole raw response at debug level under TAG before it is parsed.
        LogUtil.d(TAG, data.toString());
        result.mRechargeList = RechargeInfo.valueOfList(data);
        return result;
    }

    private class RechargeListUpdateTask extends PageUpdateTask {

        @Override
        protected Request getRequest(int pageIndex) {
            LogUtil.d(TAG, "getRequest, page = " + pageIndex);
            Request request = new Request(HostManager.getRechargeOrderList());
            request.addParam("pageindex", String.valueOf(pageIndex));
            // The page size comes from a shared constant, the same one the review list sends.
            request.addParam("pagesize", String.valueOf(HostManager.Parameters.Values.PAGESIZE_VALUE));
            return request;
        }

        @Override
        protected Result merge(Result oldResult, Result newResult) {
            // Appends the new page to the old result, or to a fresh one if there is none.
            Result merged = oldResult == null ? new Result() : oldResult;
            // The old Result is changed in place: with 20 orders already held and a new page of
            // 20, the same object comes back holding 40. A null new page leaves the old result as
            // it was.
            if (newResult != null) {
                merged.mRechargeList.addAll(newResult.mRechargeList);
            }
            return merged;
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<RechargeInfo> mRechargeList;

        /**
         * Starts with an empty list so merge can call addAll on a fresh Result without a null
         * check.
         */
        public Result() {
            mRechargeList = new ArrayList<RechargeInfo>();
        }

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mRechargeList = this.mRechargeList;
            return result;
        }

        @Override
        protected int getCount() {
            return mRechargeList == null ? 0 : mRechargeList.size();
        }
    }

}
