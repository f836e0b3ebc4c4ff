/*
 * Opens the details screen for a product and chooses between a phone fragment and a general
 * product fragment. launchSelf writes the id, name and phone flag as extras. onCreate reads the
 * flag and shows the matching tagged fragment, with all extras as its input. newFragmentByTag maps
 * each of the two tags to its fragment class.
 */
package com.xiaomi.boxshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.PhoneDetailsFragment;
import com.xiaomi.boxshop.ui.ProductDetailsFragment;

public class ProductDetailsActivity extends BaseActivity {

    public static final String TAG_PHONE_DETAILS_FRAGMENT = "tag_phone_details_fragment";
    public static final String TAG_PRODUCT_DETAILS_FRAGMENT = "tag_product_details_fragment";

    public static void launchSelf(Context launcher, String id, String name, boolean isPhone) {
        Intent intent = new Intent();
        intent.setClass(launcher, ProductDetailsActivity.class);
        intent.putExtra("com.xiaomi.shop.extra_product_id", id);
        intent.putExtra("com.xiaomi.shop.extra_product_name", name);
        intent.putExtra("com.xiaomi.shop.extra_is_miphone", isPhone);
        launcher.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.product_details_activity);
        Intent intent = getIntent();
        // Defaults to false when the extra is missing, so such an intent shows the general product
        // fragment.
        boolean isPhone = intent.getBooleanExtra("com.xiaomi.shop.extra_is_miphone", false);
        if (isPhone) {
            showFragment(TAG_PHONE_DETAILS_FRAGMENT, intent.getExtras(), false);
        } else {
            showFragment(TAG_PRODUCT_DETAILS_FRAGMENT, intent.getExtras(), false);
        }
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        // Each call creates a new instance; only the two tag constants produce a fragment, and any
        // other tag yields null.
        Fragment fragment = null;
        if (TAG_PHONE_DETAILS_FRAGMENT.equals(tag)) {
            fragment = new PhoneDetailsFragment();
        } else if (TAG_PRODUCT_DETAILS_FRAGMENT.equals(tag)) {
            fragment = new ProductDetailsFragment();
        }
        return fragment;
    }
}
