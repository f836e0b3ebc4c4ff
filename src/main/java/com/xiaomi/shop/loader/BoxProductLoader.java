/*
 * Loads the details of one product: it gives BaseLoader a per-product cache key, a request to the
 * product details host carrying product_id, and a Result that wraps the parsed ProductDetailsInfo.
 * setProductId has to be called before the key or the request is built, since both read
 * mProductId.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class BoxProductLoader extends BaseLoader<BoxProductLoader.Result> {
    private String mProductId;

    private final String CACHE_KEY = "productdetails";

    public BoxProductLoader(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey() {
        // Keyed per product, so id 42 caches under "productdetails42", while an unset id yields
        // "productdetailsnull".
        return CACHE_KEY + mProductId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ProductDetailsUpdateTask();
    }

    private class ProductDetailsUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getProductDetails());
            request.addParam("product_id", mProductId);
            return request;
        }

    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        result.mProductDetailsInfo = ProductDetailsInfo.valueOf(json);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public ProductDetailsInfo mProductDetailsInfo;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            // Copies only the reference, so the clone shares the same details object.
            newResult.mProductDetailsInfo = mProductDetailsInfo;
            return newResult;
        }

        @Override
        public int getCount() {
            // A single details object counts as one item, so this is only ever 1 or 0.
            return mProductDetailsInfo == null ? 0 : 1;
        }
    }
}
