/*
 * Loads the box home items for one tab and caches them per tab. The tab id given at construction
 * picks both the cache key and the endpoint name: the hot tab uses one name, and every other id
 * uses the other. parseResult fills the passed-in Result from the response's data object unless
 * that Result is already marked as an error.
 */
package com.xiaomi.boxshop.loader;

import android.content.Context;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.model.BoxHomeItem;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class BoxHomeItemsLoader extends BaseLoader<BoxHomeItemsLoader.Result> {
    private int mTabId;

    public BoxHomeItemsLoader(Context context, int tabId) {
        super(context);
        mTabId = tabId;
    }

    @Override
    protected String getCacheKey() {
        // Only tab_hot is singled out; tab_mi or any other id shares the second key.
        return mTabId == R.id.tab_hot ? "boxHomeItems" : "boxMiItems";
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new BoxHomeItemsLoadTask();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        // Unlike the list loaders, this reuses the given Result. On error, data stays unset
        // (null), so getCount reports 0.
        if (!result.isError()) {
            result.data = BoxHomeItem.parse(json.optJSONObject("data"));
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    private class BoxHomeItemsLoadTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            // The path ends with the same name as the cache key, so each tab's cached data and
            // request stay paired.
            return new Request("http://shop-api.example/v2/box/"+ (mTabId == R.id.tab_hot ? "boxHomeItems" : "boxMiItems"));
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<BoxHomeItem> data;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            // The clone shares the same list object as the original.
            newResult.data = data;
            return newResult;
        }

        @Override
        protected int getCount() {
            return data == null ? 0 : data.size();
        }
    }

}
