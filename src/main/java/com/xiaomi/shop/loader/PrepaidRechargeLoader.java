/*
 * Fetches the list of prepaid recharge products with a fixed type parameter and keeps it under one
 * constant cache key, so every instance of this loader shares the same entry. parseResult stores
 * the parsed list in a Result, whose count is the list size.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.PrepaidRechargeInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class PrepaidRechargeLoader extends BaseLoader<BaseResult> {
    private final String CACHE_KEY = "PrepaidRecharge";

    public PrepaidRechargeLoader(Context context) {
        super(context);
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new PrepaidRechargeUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject data, BaseResult derived) throws Exception {
        Result result = (Result) derived;
        result.mPrepaidRechargeInfos = PrepaidRechargeInfo.valueOf(data);
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    private class PrepaidRechargeUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getRechargeProductList());
            // The type is always sent as "1"; this loader has no way to ask for another type.
            request.addParam("type", String.valueOf(1));
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<PrepaidRechargeInfo> mPrepaidRechargeInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone points at the same list object, so later changes to the list show in both
            // results.
            result.mPrepaidRechargeInfos = this.mPrepaidRechargeInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // A null list counts as 0 items.
            return mPrepaidRechargeInfos == null ? 0 : mPrepaidRechargeInfos.size();
        }
    }
}
