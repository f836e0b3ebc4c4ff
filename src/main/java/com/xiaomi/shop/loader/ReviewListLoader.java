/*
 * Loads the goods review list page by page, sending each page's index and a fixed page size, and
 * combines each page with the ones before it. parseResult puts a single page into a Result, and
 * merge is where the pages build up.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ReviewInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Goods review list loader
 */
public class ReviewListLoader extends BasePageLoader<ReviewListLoader.Result> {

    private final String CACHE_KEY = "ReviewListLoader";

    public ReviewListLoader(Context context) {
        super(context);
    }

    @Override
    public Result getResultInstance() {
        return new Result();
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ReviewListUpdateTask();
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    @Override
    protected boolean isUserRelated() {
        return true;
    }

    @Override
    protected Result parseResult(JSONObject data,
                                 Result result) {
        result.mReviewList = ReviewInfo.valueOfList(data);
        return result;
    }

    private class ReviewListUpdateTask extends PageUpdateTask {

        @Override
        protected Request getRequest(int pageIndex) {
            Request request = new Request(HostManager.getCommentGoodsList());
            request.addParam("pageindex", String.valueOf(pageIndex));
            request.addParam("pagesize", String.valueOf(HostManager.Parameters.Values.PAGESIZE_VALUE));
            return request;
        }

        @Override
        protected Result merge(Result oldResult, Result newResult) {
            // With both pages present, a new Result gets the old items and then the new ones: 10
            // old and 5 new give 15 in a new object, and the old result is left unchanged. If one
            // side is null the other object itself is returned, and if both are null an empty
            // Result is returned.
            Result merged = new Result();
            if (oldResult != null || newResult != null) {
                if (oldResult == null) {
                    merged = newResult;
                } else if (newResult == null) {
                    merged = oldResult;
                } else {
                    merged.mReviewList.addAll(oldResult.mReviewList);
                    merged.mReviewList.addAll(newResult.mReviewList);
                }
            }

            return merged;
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<ReviewInfo> mReviewList;

        public Result() {
            // The list starts empty so merge can add to a new Result directly.
            mReviewList = new ArrayList<ReviewInfo>();
        }

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone shares the list object, so adding to one list shows in both results.
            result.mReviewList = this.mReviewList;
            return result;
        }

        @Override
        protected int getCount() {
            return mReviewList == null ? 0 : mReviewList.size();
        }
    }

}
