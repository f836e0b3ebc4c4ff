/*
 * Shows a gallery of product photos in one fragment, reached through an intent that carries the
 * photo URLs and the product id. getIntentToMe turns Image objects into a URL list, and onCreate
 * hands the intent extras to the fragment. Key presses go to the fragment first, and back plays a
 * custom exit transition.
 */
package com.xiaomi.boxshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.PhonePhotoGalleryFragment;
import com.xiaomi.shop.model.Image;

import java.util.ArrayList;

public class PhonePhotoGalleryActivity extends BaseActivity {
    public static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
    public static final String EXTRA_PHOTOS = "EXTRA_PHOTOS";
    private static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL";

    public static Intent getIntentToMe(Context context, ArrayList<Image> photos, String productId) {
        Intent intent = new Intent(context, PhonePhotoGalleryActivity.class);

        // Invalid images are dropped, so the URL list can be shorter than photos, or empty. For
        // example, three images with one invalid give two URLs.
        ArrayList<String> photoUrls = new ArrayList<String>();
        for (Image photo : photos) {
            if (photo.isValid()) photoUrls.add(photo.getFileUrl());
        }
        intent.putStringArrayListExtra(EXTRA_PHOTOS, photoUrls);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        return intent;
    }

    private PhonePhotoGalleryFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.activity_hot_detail);
        showFragment(FRAGMENT_TAG_DETAIL, getIntent().getExtras(), false);
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        // A single lazily created instance is returned whatever the tag.
        if (mFragment == null) mFragment = new PhonePhotoGalleryFragment();
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the custom animation overrides the default finish transition.
        overridePendingTransition(R.anim.campaign_disappear_enter, R.anim.campaign_disappear_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment may consume the key; otherwise default handling runs.
        if (mFragment != null && mFragment.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
