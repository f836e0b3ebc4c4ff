/*
 * Lays out adapter-made views in a single horizontal row inside a FrameLayout, reusing the
 * existing child views when the data changes. setAdapter gives the adapter the inner LinearLayout,
 * so it must be called before updateData.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class LinearPageLayout extends FrameLayout {
    private LinearLayout mLayout;
    private LinearPageLayoutAdapter<?> mAdapter;

    public LinearPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public LinearPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LinearPageLayout(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context){
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mLayout);
    }

    public void setAdapter(LinearPageLayoutAdapter<?> adapter) {
        mAdapter = adapter;
        // Sets the adapter's private row reference directly, which the nested class allows.
        mAdapter.mLayout = mLayout;
    }

    public static abstract class LinearPageLayoutAdapter<T> {
        private LinearLayout mLayout;

        /**
         * Rebinds child i to item i and calls newView only for items beyond the current child
         * count, then removes surplus children. With 5 children and 3 items, views 0 to 2 are
         * bound and 2 views are removed from index 3. With 2 children and 4 items, views 0 and 1
         * are reused and views 2 and 3 are added.
         */
        public void updateData(ArrayList<T> data) {
            final int viewSize = mLayout.getChildCount();
            final int total = data.size();
            for (int i = 0; i < data.size(); i++) {
                View view;
                if (i < viewSize) {
                    view = mLayout.getChildAt(i);
                } else {
                    view = newView(mLayout.getContext(), data.get(i), mLayout);
                    mLayout.addView(view);
                }
                // Each item, reused or new, gets bindView with its position and the list size.
                bindView(view, i, total, data.get(i));
            }
            if (viewSize > data.size()) {
                mLayout.removeViews(data.size(), viewSize - data.size());
            }
        }

        public abstract void bindView(View v, int position, int total, T data);
        public abstract View newView(Context context, T data, ViewGroup parent);
    }
}
