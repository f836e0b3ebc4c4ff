/*
 * Hosts the main shop fragment and coordinates shopping-cart refreshes, cart service callbacks and
 * a two-press back exit. Static flags set from outside an instance are read and cleared in
 * onResume. Cart edit and delete actions are registered with ShopIntentService on demand.
 * onServiceCompleted unregisters them and forwards each result to the cart fragment at pager
 * position 2. Three seconds after creation, a user-info upload starts if the stored upload time is
 * more than a day away.
 */
package com.xiaomi.boxshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.MainFragment;
import com.xiaomi.boxshop.ui.ShoppingCartFragment;
import com.xiaomi.shop.ShopIntentService;
import com.xiaomi.shop.ShopIntentServiceAction;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;

/**
 * the main activity of the application
 */
public class MainActivity extends BaseActivity implements ShopIntentService.Listener {

    private static final String FRAGMENT_TAG_MAIN = "FRAGMENT_TAG_MAIN";

    /**
     * Created lazily by newFragmentByTag and read by onResume, onBackPressed and
     * onServiceCompleted.
     */
    public MainFragment mainFragment;

    /**
     * One-shot request: the next onResume clicks the title bar's shopping view once and resets the
     * flag.
     */
    public static boolean shouldGoToShoppingCart;

    /**
     * Static so whenShoppingCartChanged can set it without an instance; the next onResume clears
     * it.
     */
    private static boolean sNeedRefreshShoppingCount;

    protected Handler mHandler;

    public ShopIntentServiceAction mChangeBuyNumAction;
    public ShopIntentServiceAction mDelShoppingCartAction;
    private ShopIntentServiceAction mUpdateShoppingCountAction;

    /**
     * Counts back presses once focus is on the first title item; a delayed task sets it back to
     * zero two seconds after the first press.
     */
    private int mBackKeyPressedCount;
    private static final int EXIT_DURATION_BETWEEN_BACKKEY_PRESSED = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.activity_main);
        showFragment(FRAGMENT_TAG_MAIN, getIntent().getExtras(), false);
        updateShoppingCount();

        // Must exist before delayedCheckedWorks, which posts to it.
        mHandler = new Handler();
        delayedCheckedWorks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so a later whenShoppingCartChanged call can
        // trigger another refresh.
        if (sNeedRefreshShoppingCount) {
            sNeedRefreshShoppingCount = false;
            updateShoppingCount();
        }
        if (shouldGoToShoppingCart) {
            shouldGoToShoppingCart = false;
            // Both null checks cover a resume before the fragment or its title bar exists.
            if (mainFragment != null && mainFragment.titleBar != null) {
                mainFragment.titleBar.clickShoppingView();
            }
        }
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        if (mainFragment == null) mainFragment = new MainFragment();
        return mainFragment;
    }

    public void updateShoppingCount() {
    }

    @Override
    public void onServiceCompleted(String action, Intent callbackIntent) {
        // Each action is unregistered as its result arrives. registerEditNumAction or
        // registerDelAction registers the cached action again. Both results go to the page at
        // position 2, cast to ShoppingCartFragment.
        if ("com.xiaomi.shop.action_delete_cartitem".equals(action)) {
            ShopIntentService.unregisterAction(mDelShoppingCartAction);
            ((ShoppingCartFragment) mainFragment.mAdapter.getFragmentByPosition(2)).onServiceCompleted(action,
                    callbackIntent);
        } else if ("com.xiaomi.shop.action_edit_consumption".equals(action)) {
            ShopIntentService.unregisterAction(mChangeBuyNumAction);
            ((ShoppingCartFragment) mainFragment.mAdapter.getFragmentByPosition(2)).onServiceCompleted(action,
                    callbackIntent);
        }
    }

    /**
     * Back first moves focus to the title bar, then to the first title item, and only after that
     * counts toward exit. For example, from content focus with another tab selected, it takes four
     * presses: title, first item, then two presses within two seconds.
     */
    @Override
    public void onBackPressed() {
        // focus current title item if not
        if (!mainFragment.isTitleFocused()) {
            mainFragment.focusCurrentTitleItem();
            return;
        }

        // focus the first title item if not
        if (!mainFragment.isTitleFocused(0)) {
            mainFragment.focusTitleItem(0);
            return;
        }

        // handle exit action
        mBackKeyPressedCount++;
        // A second counted press before the two-second reset ends the process; otherwise a toast
        // explains, and a delayed reset restarts the count.
        if (mBackKeyPressedCount == 2) {
            System.exit(0);
        } else {
            ToastUtil.show(this, R.string.exit_on_the_second_back_key_pressed);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBackKeyPressedCount = 0;
                }
            }, EXIT_DURATION_BETWEEN_BACKKEY_PRESSED);
        }
    }

    /**
     * Only marks state; the shopping count is refreshed on the next onResume.
     */
    public static void whenShoppingCartChanged() {
        sNeedRefreshShoppingCount = true;
        ShoppingCartFragment.needRefresh = true;
    }

    private void uploadUserInfo() {
        long updateTime = Utils.Preference.getLongPref(this, "pref_update_user_info_time", 0L);
        // at most once a day
        if (Math.abs(updateTime - System.currentTimeMillis()) > 86400000L) {
            Intent intent = new Intent(this, ShopIntentService.class);
            intent.setAction("com.xiaomi.shop.action_update_user_info");
            this.startService(intent);
        }
    }

    private void delayedCheckedWorks() {
        // Defers the upload check three seconds past onCreate.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                uploadUserInfo();
            }
        }, 3000L);
    }

    public void registerEditNumAction() {
        // The action object is created once and reused, while registration is repeated on every
        // call.
        if (mChangeBuyNumAction == null) {
            mChangeBuyNumAction = new ShopIntentServiceAction("com.xiaomi.shop.action_edit_consumption", this);
        }
        ShopIntentService.registerAction(mChangeBuyNumAction);
    }

    public void registerDelAction() {
        if (mDelShoppingCartAction == null) {
            mDelShoppingCartAction = new ShopIntentServiceAction("com.xiaomi.shop.action_delete_cartitem", this);
        }
        ShopIntentService.registerAction(mDelShoppingCartAction);
    }
}
