/*
 * Loads the user's cart, or the cart tied to one shop pickup id: the task sends that id as
 * client_mihome_id to the cart host, and parseResult stores the parsed cart in a fresh Result
 * whose count is the cart's piece count. Each pickup id gets its own cache key.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ShoppingCartListInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Loads the shopping cart, or the cart of one shop pickup when its id is given.
 */
public class ShoppingLoader extends BaseLoader<ShoppingLoader.Result> {
    /**
     * Without a pickup id the key is "shoppingcart"; with id "7" it is "shoppingcart7".
     */
    private final String CACHE_KEY = "shoppingcart";

    private String mMihomeBuyId;

    /**
     * @param mihomeBuyId the shop pickup id, sent as client_mihome_id; null for the plain cart
     */
    public ShoppingLoader(Context context, String mihomeBuyId) {
        super(context);
        mMihomeBuyId = mihomeBuyId;
    }

    @Override
    protected String getCacheKey() {
        return mMihomeBuyId == null ? CACHE_KEY : CACHE_KEY + mMihomeBuyId;
    }

    @Override
    protected boolean isUserRelated() {
        // The cart belongs to the user.
        return true;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ShoppingCartTask();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        result.mInfo = ShoppingCartListInfo.valueOf(json);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    private class ShoppingCartTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getShoppingCartList());
            // For the plain cart the id is null and addParam leaves the parameter out.
            request.addParam("client_mihome_id", mMihomeBuyId);
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public ShoppingCartListInfo mInfo;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            // Shares the cart object with the original; only the holder is new.
            newResult.mInfo = mInfo;
            return newResult;
        }

        @Override
        protected int getCount() {
            // Reads the parsed "count" field rather than the number of listed items; no parsed
            // cart gives 0.
            return mInfo == null ? 0 : mInfo.getCount();
        }
    }
}
