/*
 * Loads the phone list as a paged loader under a fixed cache key. The update task requests the
 * phone-list endpoint with no parameters. parseResult reads the response's data array directly,
 * skips elements that are not JSON objects and builds PhoneInfo entries into a fresh Result.
 * Result counts its entries and shares its list by reference when shallow-cloned.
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

public class PhoneListLoader extends BasePageLoader<PhoneListLoader.Result> {
    private final String CACHE_KEY = "phone_list";

    public PhoneListLoader(Context context){
        super(context);
    }


    @Override
    protected String getCacheKey(){
        return CACHE_KEY;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new PhoneUpdateTask();
    }

    @Override
    protected Result getResultInstance(){
        return new Result();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result){
        // The passed-in Result is ignored. A failed response or a missing data array gives an
        // empty list instead of keeping the earlier contents.
        Result newResult = new Result();
        if(Tags.isJSONResultOK(json)){
            JSONArray resultjson = json.optJSONArray("data");
            if(resultjson!=null){
                int length = resultjson.length();
                for(int i=0;i<length;i++){
                    JSONObject one = resultjson.optJSONObject(i);
                    // optJSONObject returns null for elements such as numbers or JSON null, and
                    // those are dropped. For example, [object, 5, object] yields two phones.
                    if(one!=null){
                        newResult.mPhoneInfos.add(PhoneInfo.valueOf(one));
                    }
                }

            }
        }
        return newResult;
    }

    private class PhoneUpdateTask extends UpdateTask{
        @Override
        protected Request getRequest(){
            return new Request(HostManager.getPhoneList());
        }
    }

    public static final class Result extends BaseResult{
        /**
         * Starts out as an empty list, so a parse that adds nothing still counts 0.
         */
        public ArrayList<PhoneInfo> mPhoneInfos = new ArrayList<PhoneInfo>();

        @Override
        public int getCount(){
            return mPhoneInfos ==null?0: mPhoneInfos.size();
        }

        @Override
        public BaseResult shallowClone(){
            Result newResult = new Result();
            // The clone holds the same list, so changes made through either one show in both.
            newResult.mPhoneInfos = mPhoneInfos;
            return newResult;
        }
    }
}
