/*
 * Base class for MojoGallery adapters that can wrap around. When the adapter is cyclic and has
 * data, getCount reports Integer.MAX_VALUE, while getRealCount gives the true size. getView folds
 * each position onto the data with a modulo, then tags the returned view with the unfolded
 * position.
 */
package com.xiaomi.boxshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.boxshop.widget.MojoGallery;

/**
 * Adapter for MojoGallery.
 */
public abstract class MojoGalleryAdapter<T> extends BaseDataAdapter<T> {

    /**
     * The gallery this adapter feeds.
     */
    protected MojoGallery mGallery;
    /**
     * Set once in the constructor; false leaves the count equal to the data size.
     */
    protected boolean mIsCyclic;

    public MojoGalleryAdapter(Context context, MojoGallery gallery,
            boolean isCyclic) {
        super(context);
        mIsCyclic = isCyclic;
        mGallery = gallery;
    }

    @Override
    public int getCount() {
        int cnt = super.getCount();
        if (mIsCyclic && cnt > 0) {
            cnt = Integer.MAX_VALUE;
        }
        return cnt;
    }

    public int getRealCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 5 items, gallery position 12 builds the view for item 12 % 5 = 2, and that view's
        // tag is 12.
        View v = super.getView(position % mData.size(), convertView, parent);
        v.setTag(position);
        return v;
    }

}
