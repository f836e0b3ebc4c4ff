/*
 * Loads a single box product by id. The id is appended to a fixed cache key and sent as the
 * product_id parameter, so each product gets its own cache entry. parseResult turns the response's
 * data object into a BoxProduct unless the Result is already marked as an error.
 */
package com.xiaomi.boxshop.loader;

import android.content.Context;

import com.xiaomi.boxshop.model.BoxProduct;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class BoxProductLoader extends BaseLoader<BoxProductLoader.Result> {
    private final String CACHE_KEY = "box_product";
    private String mId;

    public BoxProductLoader(Context context, String id) {
        super(context);
        mId = id;
    }

    @Override
    protected String getCacheKey() {
        // For id "42" the key is "box_product42"; a null id turns into the text "null" in the key.
        return CACHE_KEY+mId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new BoxProductLoadTask();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        if (!result.isError()) {
            // Only the data object is parsed. On error the Result is returned unchanged, with data
            // left as it was.
            result.data = BoxProduct.parse(json.optJSONObject("data"));
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    private class BoxProductLoadTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request r = new Request("http://shop-api.example/v2/box/boxProduct");
            r.addParam("product_id", mId);
            return r;
        }
    }

    public static final class Result extends BaseResult {
        public BoxProduct data;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            newResult.data = data;
            return newResult;
        }

        @Override
        protected int getCount() {
            // The count is either 0 or 1, depending on whether a product was parsed.
            return data == null ? 0 : 1;
        }
    }

}
