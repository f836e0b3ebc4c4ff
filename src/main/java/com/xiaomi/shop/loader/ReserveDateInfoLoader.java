/*
 * Loads the reservation dates for one home id, with the checkreserve flag set, and caches them per
 * id. The request task reads the id set in the constructor. parseResult stores the parsed list in
 * a Result, and the count is the list length.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ReserveDateInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A loader for Mihome reservation date data.
 */
public class ReserveDateInfoLoader extends BaseLoader  {

    private int mMihomeId;

    private final String CACHE_KEY = "reserverDateInfo";

    public ReserveDateInfoLoader(Context context) {
        // Leaves mMihomeId at 0, so the request sends home_id "0" and the cache key is
        // "reserverDateInfo0".
        super(context);
    }

    public ReserveDateInfoLoader(Context context, int mihomeId) {
        super(context);
        mMihomeId = mihomeId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ReserverDateInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject data, BaseResult derived) throws Exception {
        // The base class is used raw, so the argument is a plain BaseResult; the cast throws
        // ClassCastException unless it is this class's Result.
        Result result = (Result) derived;
        result.mReserverDateInfos = ReserveDateInfo.fromJSONObject(data);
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

    private class ReserverDateInfoUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getMihomeTimeList());
            request.addParam("home_id", String.valueOf(mMihomeId));
            // The checkreserve flag is always sent as "1".
            request.addParam("checkreserve", String.valueOf(1));
            return request;
        }
    }

    @Override
    protected String getCacheKey() {
        // Keeps one cache entry per home id: id 12 gives the key "reserverDateInfo12".
        return CACHE_KEY + mMihomeId;
    }

    public static final class Result extends BaseResult {
        // A list of reservation dates
        public ArrayList<ReserveDateInfo> mReserverDateInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mReserverDateInfos = this.mReserverDateInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // A null list, as in a Result no parse has filled, counts as 0.
            return mReserverDateInfos == null ? 0 : mReserverDateInfos.size();
        }

    }

}
