/*
 * Couples a three-tab title bar with a ViewPager whose pages are built from the title bar's item
 * ids, so a page index equals a tab index. Focusing a tab switches the page. Clicking a tab
 * switches the page and moves focus into the pager. Selecting a page marks its tab and clears
 * every other page's data. The title bar must be found before the adapter is made, because the
 * adapter takes its id list.
 */
package com.xiaomi.boxshop.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.adapter.MainPageAdapter;

public class MainFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        MainTitleView.OnItemStateChangeListener {
    public MainTitleView titleBar;
    public ViewPager viewPager;
    public MainPageAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        titleBar = (MainTitleView)view.findViewById(R.id.main_title_view);
        titleBar.setOnItemFocusChangeListener(this);

        viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        mAdapter = new MainPageAdapter(getChildFragmentManager(), titleBar.getItemsId());
        viewPager.setAdapter(mAdapter);
        // With three tabs a limit of 3 keeps every page created, so onPageSelected clears the
        // hidden ones itself.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);

        // Focusing the tab of the current page fires onTitleFocusChange, which selects that same
        // page.
        focusCurrentTitleItem();

        return view;
    }

    public boolean isTitleFocused() {
        return titleBar.hasItemFocused();
    }

    public boolean isTitleFocused(int position) {
        return titleBar.hasFocus(position);
    }

    public void focusCurrentTitleItem() {
        titleBar.requestItemFocus(viewPager.getCurrentItem());
    }

    public void focusTitleItem(int position) {
        titleBar.requestItemFocus(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // When the page changed without its tab focused, for example after a click moved focus
        // into the pager, the tab is only marked activated.
        if (!titleBar.hasFocus(position)) {
            titleBar.highlightWithoutFocus(position);
        }

        // Clear the data of all pages other than the selected one.
        int num = titleBar.getItemsId().size();
        for (int i  = 0; i < num; i++) {
            if (i != position) {
                BaseFragment f = (BaseFragment) mAdapter.getFragmentByPosition(i);
                // A null result for a position is skipped.
                if (f != null) {
                    f.clear();
                }
            }
        }
    }

    @Override
    public void onTitleFocusChange(View view, int position, boolean hasFocus) {
        if (hasFocus) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTitleClick(View view, int position) {
        viewPager.setCurrentItem(position);
        // Moves focus off the tab into the pager; MainTitleView.onClick then marks the clicked tab
        // activated.
        viewPager.requestFocus();
    }
}
