package com.xiaomi.boxshop.loader;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.model.ActionResult;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Adds one product to the cart per load. Nothing is cached, and a result is delivered only once:
 * starting again does not hand the last answer out again, so callers reload with forceLoad.
 */
public class AddShoppingCartLoader extends BaseLoader<AddShoppingCartLoader.Result> {
    private String mProductId;
    private boolean mHasLoaded;

    public AddShoppingCartLoader(Context context) {
        super(context);
        // With getCacheKey also null, BaseLoader never reads or writes SQLite for this loader.
        setNeedDatabase(false);
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    /**
     * Replaces BaseLoader.onStartLoading, which would hand the last good result out again on every
     * start.
     */
    @Override
    protected void onStartLoading() {
        // Only the first start adds; a later start (the screen coming back) must not repeat the
        // last answer.
        if (!mHasLoaded) {
            mHasLoaded = true;
            forceLoad();
        }
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new AddShoppingCartTask();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        // When ActionResult.valueOf gives null, the result stays unsuccessful with no description.
        ActionResult actionResult = ActionResult.valueOf(json);
        if (actionResult != null) {
            // ActionResult reads success as "ok" and a refusal as the server's description.
            result.isSuc = TextUtils.equals(actionResult.getMessage(), "ok");
            if (!result.isSuc) {
                result.description = actionResult.getMessage();
            }
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    private class AddShoppingCartTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getAddShopping());
            // mProductId is read when the background task builds the request, so setProductId must
            // come before the load starts.
            request.addParam("product_id", mProductId);
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public boolean isSuc;
        /**
         * Why the add failed; null or empty when the answer gave no reason.
         */
        public String description;

        @Override
        public BaseResult shallowClone() {
            // A field added to Result must be copied here too, or a redelivered result loses it.
            Result newResult = new Result();
            newResult.isSuc = isSuc;
            newResult.description = description;
            return newResult;
        }

        @Override
        protected int getCount() {
            return isSuc ? 1 : 0;
        }
    }
}
