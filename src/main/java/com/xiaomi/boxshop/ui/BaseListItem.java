package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view inflated from a layout that shows one data item.
 */
public abstract class BaseListItem<T> extends FrameLayout {

    /**
     * This is the constructor the layout inflater calls.
     */
    public BaseListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void bind(T data);
}
