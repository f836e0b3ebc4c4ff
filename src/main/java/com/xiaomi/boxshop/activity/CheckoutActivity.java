/*
 * Shows a checkout fragment inside the product-details layout and creates it without arguments.
 */
package com.xiaomi.boxshop.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.CheckoutFragment;

public class CheckoutActivity extends BaseActivity {
    private static final String TAG_CHECKOUT_FRAGMENT = "TAG_CHECKOUT_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.product_details_activity);
        showFragment(TAG_CHECKOUT_FRAGMENT, null, false);
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        // Ignores the tag and returns a new CheckoutFragment on every call, because this activity
        // hosts only that fragment.
        return new CheckoutFragment();
    }

}
