/*
 * Loads the list of provinces that have service stations and caches it under one constant key; the
 * request carries no parameters. parseResult fills a Result made by getResultInstance, and the
 * count is the list length, or 0 when the list is null.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ServiceProvinceInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A loader for service station province data.
 */
public class ServiceProvinceInfoLoader extends BaseLoader  {

    private final String CACHE_KEY = "stationProvinceInfo";

    public ServiceProvinceInfoLoader(Context context) {
        super(context);
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ServiceProvinceInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject data, BaseResult derived) throws Exception {
        // The base class is used raw, so the argument is a plain BaseResult; the cast throws
        // ClassCastException unless it is this class's Result.
        Result result = (Result) derived;
        result.mServiceStationProvinceInfos = ServiceProvinceInfo.fromJSONObject(data);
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

    private class ServiceProvinceInfoUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            return new Request(HostManager.getStationProvinceList());
        }
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    public static final class Result extends BaseResult {
        // A list of service station province
        public ArrayList<ServiceProvinceInfo> mServiceStationProvinceInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone refers to the same list as the original, so changes to it show in both.
            result.mServiceStationProvinceInfos = this.mServiceStationProvinceInfos;
            return result;
        }

        @Override
        protected int getCount() {
            return mServiceStationProvinceInfos == null ? 0 : mServiceStationProvinceInfos.size();
        }

    }

}
