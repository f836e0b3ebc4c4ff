package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.request.Request;

/**
 * A loader whose answer comes in pages. A load (forceLoad) asks for the first page; nextPage()
 * asks for the page after the last one loaded and merges it into the result. Only the first page
 * goes into the cache. Loaders whose task is a plain UpdateTask just load again.
 */
public abstract class BasePageLoader<T extends BaseResult> extends BaseLoader<T> {
    private static final int FIRST_PAGE = 1;

    /**
     * The last page loaded.
     */
    private int mPageIndex = FIRST_PAGE;
    /**
     * The page the next task asks for.
     */
    private int mLoadingPage = FIRST_PAGE;

    public BasePageLoader(Context context) {
        super(context);
    }

    @Override
    protected void onForceLoad() {
        // A reload starts from page 1 again, whatever page nextPage had reached.
        mLoadingPage = FIRST_PAGE;
        super.onForceLoad();
    }

    /**
     * Loads the page after the last loaded one and delivers it merged with the pages before.
     */
    public void nextPage() {
        mLoadingPage = mPageIndex + 1;
        load(false);
    }

    /**
     * Requests one page; merge() joins it to the pages loaded before.
     */
    protected abstract class PageUpdateTask extends UpdateTask {
        /**
         * Read when the task is created, so each task keeps the page it was made for even if
         * nextPage or a reload changes mLoadingPage afterwards.
         */
        private final int mPage = mLoadingPage;

        @Override
        protected Request getRequest() {
            return getRequest(mPage);
        }

        protected abstract Request getRequest(int pageIndex);

        /**
         * oldResult is null for the first page.
         */
        protected abstract T merge(T oldResult, T newResult);

        @Override
        protected T onDataLoaded(T oldData, T newData) {
            // Set when the page's data arrives, not when it is asked for; after page 2 arrives,
            // nextPage asks for page 3.
            mPageIndex = mPage;
            // Dropping oldData for page 1 makes a reload replace the merged pages instead of
            // appending to them.
            return merge(mPage == FIRST_PAGE ? null : oldData, newData);
        }
    }
}
