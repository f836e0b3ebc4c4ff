package com.xiaomi.boxshop.ui;

import android.support.v4.app.Fragment;

import com.xiaomi.shop.loader.BaseLoader;

/**
 * Base of the box fragments.
 */
public class BaseFragment extends Fragment {
    /**
     * The fragment's main loader; subclasses cast it to the concrete loader they created.
     */
    protected BaseLoader mLoader;

    /**
     * Called on the pages the main screen leaves; pages override it to drop what they show.
     */
    public void clear() {
    }
}
