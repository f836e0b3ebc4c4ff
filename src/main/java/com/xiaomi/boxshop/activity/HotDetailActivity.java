/*
 * Displays detail pages for a list of home items, starting at a chosen index, in a single
 * fragment. getIntentToMe packs the parcelable list and the index as extras, and onCreate hands
 * those extras to the fragment. Key presses reach the fragment first, and leaving with back plays
 * a custom transition.
 */
package com.xiaomi.boxshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.HotDetailFragment;
import com.xiaomi.shop.model.HomeInfo;

import java.util.ArrayList;

public class HotDetailActivity extends BaseActivity {
    public static final String EXTRA_HOME_INFOS = "EXTRA_HOME_INFOS";
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    private static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL";

    /**
     * indexInList is stored without a range check; the fragment reads it under EXTRA_INDEX
     * together with the same list.
     */
    public static Intent getIntentToMe(Context context, ArrayList<HomeInfo> homeInfos, int indexInList) {
        Intent intent = new Intent(context, HotDetailActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_HOME_INFOS, homeInfos);
        intent.putExtra(EXTRA_INDEX, indexInList);
        return intent;
    }

    private HotDetailFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.activity_hot_detail);
        showFragment(FRAGMENT_TAG_DETAIL, getIntent().getExtras(), false);
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        // One lazily created instance is reused whatever the tag, so it is the same object that
        // onKeyDown forwards to.
        if (mFragment == null) mFragment = new HotDetailFragment();
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so these animations replace the default closing
        // transition.
        overridePendingTransition(R.anim.campaign_disappear_enter, R.anim.campaign_disappear_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment may consume the key; if it returns false, default handling runs.
        if (mFragment != null && mFragment.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
