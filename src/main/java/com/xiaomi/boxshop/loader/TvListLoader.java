/*
 * Loads the TV list as a paged loader under its own fixed cache key. The update task requests the
 * TV-list endpoint with no parameters. parseResult reads the response's data array and keeps only
 * the elements that are JSON objects. Each one is parsed as a PhoneInfo into a list field named
 * mPhoneInfos, so results have the same shape as the phone list's.
 */
package com.xiaomi.boxshop.loader;

import android.content.Context;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BasePageLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.model.PhoneInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvListLoader extends BasePageLoader<TvListLoader.Result> {
    private final String CACHE_KEY = "tv_list";

    public TvListLoader(Context context){
        super(context);
    }


    @Override
    protected String getCacheKey(){
        return CACHE_KEY;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new TvUpdateTask();
    }

    @Override
    protected Result getResultInstance(){
        return new Result();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result){
        // A new Result is built on every parse. A failed response or a missing data array yields
        // an empty list.
        Result newResult = new Result();
        if(Tags.isJSONResultOK(json)){
            JSONArray resultjson = json.optJSONArray("data");
            if(resultjson!=null){
                int length = resultjson.length();
                for(int i=0;i<length;i++){
                    JSONObject one = resultjson.optJSONObject(i);
                    // Non-object elements come back null from optJSONObject and are skipped, so
                    // [object, null, object] gives two entries.
                    if(one!=null){
                        newResult.mPhoneInfos.add(PhoneInfo.valueOf(one));
                    }
                }

            }
        }
        return newResult;
    }

    private class TvUpdateTask extends UpdateTask{
        @Override
        protected Request getRequest(){
            return new Request(HostManager.getTvList());
        }
    }

    public static final class Result extends BaseResult{
        /**
         * Holds PhoneInfo entries even though they describe TVs, because parseResult builds them
         * with PhoneInfo.valueOf.
         */
        public ArrayList<PhoneInfo> mPhoneInfos = new ArrayList<PhoneInfo>();

        @Override
        public int getCount(){
            return mPhoneInfos ==null?0: mPhoneInfos.size();
        }

        @Override
        public BaseResult shallowClone(){
            Result newResult = new Result();
            // The clone shares the same list object as the original.
            newResult.mPhoneInfos = mPhoneInfos;
            return newResult;
        }
    }
}
