package com.xiaomi.boxshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList: subclasses make an item view in newView and fill it in bindView.
 * Cyclic subclasses report more positions than items and fold them before calling getView.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

    private Context mContext;
    protected ArrayList<T> mData = new ArrayList<T>();

    public BaseDataAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the data and refreshes the views showing it.
     */
    public void updateData(ArrayList<T> data) {
        // The list is kept, not copied, and must not be null, since getCount reads it on the next
        // layout.
        mData = data;
        notifyDataSetChanged();
    }

    public ArrayList<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Folds the position into the data, so cyclic positions give their item.
     */
    @Override
    public Object getItem(int position) {
        // Example: with 5 items, position 12 gives item 2. With no items the modulo divides by
        // zero and throws ArithmeticException.
        return mData.get(position % mData.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Makes a view with newView unless there is one to reuse, then binds the item at position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getItem, position is not folded here, so it must be below mData.size().
        T data = mData.get(position);
        View view = convertView;
        if (view == null) {
            view = newView(mContext, data, parent);
        }
        // A reused view still shows an earlier item, so bindView must set everything it displays.
        bindView(view, position, data);
        return view;
    }

    public abstract View newView(Context context, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);
}
