/*
 * Loads the detail answer for one product id: the task asks the detail host with that id,
 * parseResult stores the parsed detail in a fresh Result, and that Result counts one item once the
 * detail is set.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.MiPhoneDetailInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Loads the detail pages of one phone: features, media, pictures and sales state.
 */
public class MiPhoneLoader extends BaseLoader<MiPhoneLoader.Result> {
    /**
     * Prefix of the cache key; with product id "42", getCacheKey gives "miphonedetail42".
     */
    private final String CACHE_KEY = "miphonedetail";

    private String mProductId;

    public MiPhoneLoader(Context context, String productId) {
        super(context);
        mProductId = productId;
    }

    @Override
    protected String getCacheKey() {
        // One cache entry per phone.
        return CACHE_KEY + mProductId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new MiPhoneDetailTask();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        // The same result object is filled and returned; a null from valueOf leaves getCount at 0.
        result.mMiPhoneDetailInfo = MiPhoneDetailInfo.valueOf(json);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    private class MiPhoneDetailTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getMiPhoneDetail());
            // A null product id leaves product_id out of the query, since addParam drops null
            // values.
            request.addParam("product_id", mProductId);
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public MiPhoneDetailInfo mMiPhoneDetailInfo;

        @Override
        public BaseResult shallowClone() {
            // Copies the reference only, so both results share one detail object.
            Result newResult = new Result();
            newResult.mMiPhoneDetailInfo = mMiPhoneDetailInfo;
            return newResult;
        }

        @Override
        protected int getCount() {
            return mMiPhoneDetailInfo == null ? 0 : 1;
        }
    }
}
