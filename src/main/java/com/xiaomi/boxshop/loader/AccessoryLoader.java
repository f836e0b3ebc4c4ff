/*
 * Loads the accessory list as a paged loader under a fixed cache key. The update task builds a
 * request to the accessory endpoint and adds the isBox parameter. parseResult turns the response's
 * data.items array into AccessoryInfo objects. Result carries that list, counts its entries and
 * shares the list by reference when shallow-cloned.
 */
package com.xiaomi.boxshop.loader;

import android.content.Context;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BasePageLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.model.AccessoryInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessoryLoader extends BasePageLoader<AccessoryLoader.Result> {
    /**
     * The one key for this loader's cache entry, so every instance reads and writes the same
     * cached list.
     */
    private final String CACHE_KEY = "accessory";

    public AccessoryLoader(Context context){
        super(context);
    }

    @Override
    protected String getCacheKey(){
        return CACHE_KEY;
    }

    @Override
    protected BaseLoader<Result>.UpdateTask getUpdateTask() {
        return new AccessoryUpdateTask();
    }

    @Override
    protected Result getResultInstance(){
        return new Result();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result){
        // A fresh Result is built and the one passed in is ignored. An unsuccessful response, a
        // missing data object or a missing items array therefore yields an empty list, not the
        // earlier contents.
        Result newResult = new Result();
        if(Tags.isJSONResultOK(json)){
            JSONObject resultjson = json.optJSONObject("data");
            if(resultjson!=null){
                JSONArray array = resultjson.optJSONArray("items");
                // A data object without an items array gives an empty list.
                int length = array != null ? array.length() : 0;
                for(int i=0;i<length;i++){
                    JSONObject one = array.optJSONObject(i);
                    newResult.mAccessoryInfos.add(AccessoryInfo.valueOf(one));
                }

            }
        }
        return newResult;
    }

    private class AccessoryUpdateTask extends UpdateTask{
        @Override
        protected Request getRequest(){
            Request request = new Request(HostManager.getAccessory());
            request.addParam("isBox", "1");//只获取盒子相关的配件信息
            return request;
        }
    }

    public static final class Result extends BaseResult{
        /**
         * Starts out as an empty list, so a new Result never holds null unless a caller assigns
         * it; getCount still guards against null.
         */
        public ArrayList<AccessoryInfo> mAccessoryInfos = new ArrayList<AccessoryInfo>();

        @Override
        public int getCount() {
            return mAccessoryInfos == null ? 0 : mAccessoryInfos.size();
        }

        @Override
        public BaseResult shallowClone(){
            Result newResult = new Result();
            // The clone points at the same list, so adding to or clearing either one shows in
            // both.
            newResult.mAccessoryInfos = mAccessoryInfos;
            return newResult;
        }
    }
}
