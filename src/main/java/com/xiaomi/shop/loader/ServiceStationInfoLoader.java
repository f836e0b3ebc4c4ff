/*
 * Loads the service stations in one province, named by the string passed to the constructor, and
 * caches them per province name. The request task sends that name as the province parameter.
 * parseResult stores the parsed list in a Result, and the count is the list length.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ServiceStationInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A loader for service station info data.
 */
public class ServiceStationInfoLoader extends BaseLoader  {

    private String mProvinceName;

    private final String CACHE_KEY = "serviceStationInfo";

    public ServiceStationInfoLoader(Context context) {
        // Leaves mProvinceName null, so the cache key ends in the text "null".
        super(context);
    }

    public ServiceStationInfoLoader(Context context, String provinceName) {
        super(context);
        mProvinceName = provinceName;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ServiceStationInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject data, BaseResult derived) throws Exception {
        // The base class is used raw, so the argument is a plain BaseResult; casting it throws
        // ClassCastException unless it is this class's Result.
        Result result = (Result) derived;
        result.mServiceStationInfos = ServiceStationInfo.fromJSONObject(data);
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

    private class ServiceStationInfoUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getStationDetailInProvince());
            // The name is passed as it is, without String.valueOf.
            request.addParam("province", mProvinceName);
            return request;
        }
    }

    @Override
    protected String getCacheKey() {
        // Keeps one cache entry per province: a name of "Hubei" gives the key
        // "serviceStationInfoHubei".
        return CACHE_KEY + mProvinceName;
    }

    public static final class Result extends BaseResult {
        // A list of service station info
        public ArrayList<ServiceStationInfo> mServiceStationInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone shares the list object with the original rather than copying it.
            result.mServiceStationInfos = this.mServiceStationInfos;
            return result;
        }

        @Override
        protected int getCount() {
            return mServiceStationInfos == null ? 0 : mServiceStationInfos.size();
        }

    }

}
