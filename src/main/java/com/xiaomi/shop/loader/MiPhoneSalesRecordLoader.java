/*
 * Loads one phone sales record for a device named by an IMEI and a unique code, and caches it
 * under a key tied to the IMEI. The update task builds its request from the two fields set in the
 * constructor. parseResult fills the Result made by getResultInstance, and Result reports a count
 * of 0 or 1.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.MiPhoneSalesRecordInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class MiPhoneSalesRecordLoader extends BaseLoader {

    private String mImei;
    private String mUniq;

    private final String CACHE_KEY = "miPhoneSalesRecord";

    /**
     * Leaves mImei and mUniq null, so String.valueOf sends the text "null" for both parameters and
     * the cache key ends in "null".
     */
    public MiPhoneSalesRecordLoader(Context context) {
        super(context);
    }

    public MiPhoneSalesRecordLoader(Context context, String imei, String uniq) {
        super(context);
        this.mImei = imei;
        this.mUniq = uniq;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new MiPhoneSalesRecordInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject data, BaseResult derived) throws Exception {
        // The base class is used raw, so the result arrives as a plain BaseResult; the cast throws
        // ClassCastException for any type other than this class's Result.
        Result result = (Result) derived;
        result.miPhoneSalesRecordInfo = MiPhoneSalesRecordInfo.fromJSONObject(data);
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    private class MiPhoneSalesRecordInfoUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getMiPhoneSalesRecord());
            request.addParam("imei", String.valueOf(mImei));
            request.addParam("uniquecode", String.valueOf(mUniq));
            return request;
        }
    }

    @Override
    protected String getCacheKey() {
        // Keeps one cache entry per IMEI: an IMEI of "123" gives the key "miPhoneSalesRecord123".
        return CACHE_KEY + mImei;
    }

    public static final class Result extends BaseResult {
        // Mi Phone Sales record Info
        public MiPhoneSalesRecordInfo miPhoneSalesRecordInfo;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.miPhoneSalesRecordInfo = this.miPhoneSalesRecordInfo;
            return result;
        }

        @Override
        protected int getCount() {
            // The result holds a single record, so the count is only ever 0 or 1.
            return miPhoneSalesRecordInfo == null ? 0 : 1;
        }

    }

}
