/*
 * Loads the lottery activity list: it supplies the fixed cache key "lottery", a request to the
 * lottery host naming four native activities, and a Result holding the parsed LotteryInfo list. It
 * extends BaseLoader without a type argument, so parseResult and getResultInstance work with
 * BaseResult and cast back to this Result.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.LotteryInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class LotteryLoader extends BaseLoader{
    private static final String TAG = "LotteryLoader";
    
    private final String CACHE_KEY = "lottery";
    
    public LotteryLoader(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new LotteryTask();
    }

    private class LotteryTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getLottery());
            // Sent as one comma-separated value of the nativelist parameter.
            String activityList = "shake,cocacola,scanner,recharge";
            request.addParam("nativelist", activityList);
            return request;
        }

    }
    
    public static final class Result extends BaseResult {
        public ArrayList<LotteryInfo> mLotteryInfos;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            newResult.mLotteryInfos = mLotteryInfos;
            return newResult;
        }

        @Override
        protected int getCount() {
            // The count is the list size, or 0 when nothing was parsed.
            return mLotteryInfos == null ? 0 : mLotteryInfos.size();
        }
    }
    
    
    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult baseResult) throws Exception {
        // Expects the object made by getResultInstance, because any other BaseResult subclass here
        // throws ClassCastException.
        Result result = (Result)baseResult;
        result.mLotteryInfos = LotteryInfo.valueOf(json);
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }
    
}
