/*
 * Same gallery fragment as HotFragment, loading the Mi tab instead.
 */
package com.xiaomi.boxshop.ui;

import android.os.Bundle;

import com.xiaomi.boxshop.R;

public class MiHotFragment extends HotFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before onActivityCreated, so the adapter and the loader use
        // this tab.
        mTabId = R.id.tab_mi;
    }
}
