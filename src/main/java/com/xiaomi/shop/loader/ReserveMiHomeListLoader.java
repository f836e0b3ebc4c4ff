/*
 * Loads the reserve list of home entries and caches it under one constant key. The request carries
 * no parameters. parseResult stores the parsed list in a Result, and the loader is marked as user
 * related.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ReserveMiHomeListInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReserveMiHomeListLoader extends BaseLoader {

    private final String CACHE_KEY = "reservermihomelist";

    public ReserveMiHomeListLoader(Context context) {
        super(context);
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ReserverMiHomeListInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject data, BaseResult derived) throws Exception {
        // The base class is used raw, so the argument is a plain BaseResult; the cast fails with
        // ClassCastException for any type other than this class's Result.
        Result result = (Result) derived;
        result.mReserverMiHomeListInfos = ReserveMiHomeListInfo.fromJSONObject(data);
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected boolean isUserRelated() {
        return true;
    }

    private class ReserverMiHomeListInfoUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            return new Request(HostManager.getMihomeReserveList());
        }
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    public static final class Result extends BaseResult {
        // A list of all mi homes
        public ArrayList<ReserveMiHomeListInfo> mReserverMiHomeListInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone shares the list object with the original rather than copying it.
            result.mReserverMiHomeListInfos = this.mReserverMiHomeListInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // A null list, as in a Result no parse has filled, counts as 0.
            return mReserverMiHomeListInfos == null ? 0 : mReserverMiHomeListInfos.size();
        }

    }

}
