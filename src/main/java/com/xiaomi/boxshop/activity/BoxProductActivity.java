/*
 * Opens a product screen for a given id and hosts one fragment whose key handling runs before the
 * activity's own. launchSelf stores the id under EXTRA_ID, and onCreate passes all intent extras
 * to the fragment created for TAG_PRODUCT_DETAILS_FRAGMENT.
 */
package com.xiaomi.boxshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.BoxProductFragment;

public class BoxProductActivity extends BaseActivity {

    public static final String TAG_PRODUCT_DETAILS_FRAGMENT = "tag_product_details_fragment";

    private BoxProductFragment mFragment;

    public static void launchSelf(Context launcher, String id) {
        Intent intent = new Intent();
        intent.setClass(launcher, BoxProductActivity.class);
        intent.putExtra("EXTRA_ID", id);
        launcher.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.product_details_activity);
        showFragment(TAG_PRODUCT_DETAILS_FRAGMENT, getIntent().getExtras(), false);
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        // Only the product tag builds a new fragment; any other tag returns whatever mFragment
        // already holds, which may be null.
        if (TAG_PRODUCT_DETAILS_FRAGMENT.equals(tag)) mFragment = new BoxProductFragment();
        return mFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first; if it has not been created or returns false, default
        // activity handling runs.
        if (mFragment != null && mFragment.onKeyDown(keyCode)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
