/*
 * Supplies the main screen's fragments to a ViewPager, one per tab id in the given list, in list
 * order. getItem maps each id to a new fragment and records it in a weak-reference array indexed
 * by position. getFragmentByPosition can then return the live fragment without keeping it alive.
 * It returns null before that page has been created or after the fragment has been collected.
 */
package com.xiaomi.boxshop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.HotFragment;
import com.xiaomi.boxshop.ui.MiHotFragment;
import com.xiaomi.boxshop.ui.ShoppingCartFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;

public class MainPageAdapter extends FragmentPagerAdapter {

    private ArrayList<Integer> mData;
    /**
     * The array is sized once from the list in the constructor, so the list must not grow
     * afterward or later positions fall outside the array.
     */
    private WeakReference<Fragment>[] mFragments;

    public MainPageAdapter(FragmentManager fm, ArrayList<Integer> data) {
        super(fm);
        mData = data;
        // Java cannot create a generic array directly, so it is built by reflection with the raw
        // element type and then cast.
        mFragments = (WeakReference<Fragment>[]) Array.newInstance(
                WeakReference.class, data.size());
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        switch (mData.get(position)) {
            case R.id.tab_hot:
                f = new HotFragment();
                break;

            case R.id.tab_mi:
                f = new MiHotFragment();
                break;

            case R.id.tab_shopping_cart:
                f = new ShoppingCartFragment();
                break;

            default:
                break;
        }
        mFragments[position] = new WeakReference<Fragment>(f);
        return f;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public Fragment getFragmentByPosition(int position) {
        return mFragments[position] != null ? mFragments[position].get() : null;
    }

}
