package com.xiaomi.boxshop.widget;

/**
 * Wheel adapter over an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] mItems;

    public ArrayWheelAdapter(T[] items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    /**
     * Returns null for an index outside the array.
     */
    @Override
    public String getItem(int index) {
        if (index >= 0 && index < mItems.length) {
            // Items must not be null, because toString is called on each, here and in
            // getMaximumLength.
            return mItems[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // An empty array gives 0.
        int max = 0;
        for (T item : mItems) {
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
