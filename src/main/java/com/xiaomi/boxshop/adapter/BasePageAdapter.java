package com.xiaomi.boxshop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over an ArrayList: one page per item, made in newView and filled in bindView.
 */
public abstract class BasePageAdapter<T> extends PagerAdapter {

    private Context mContext;
    protected ArrayList<T> mData = new ArrayList<T>();

    public BasePageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the data; the pager then rebuilds its pages from it.
     */
    public void updateData(ArrayList<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for every page the pager asks for, and no page view is reused.
        T data = mData.get(position);
        View view = newView(mContext, data, container);
        bindView(view, position, data);
        // The pager expects the page in the container; the view itself is the key object that
        // isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is dropped on a data change, so pages made from the old data are rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public abstract View newView(Context context, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);
}
