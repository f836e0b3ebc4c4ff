/*
 * Handles the add-to-cart button. A click adds the product at once, or opens StyleChooseDialog
 * when the product has style choices. The dialog's confirm and cancel views are routed back to
 * this onClick. Adding runs AddShoppingCartLoader through the activity's LoaderManager: the first
 * time via initLoader, later by updating the existing loader's product id and calling forceLoad.
 * On success the dialog closes, optionally animated, with the button then zooming in and out, and
 * MainActivity is notified; on failure a toast shows the result's description. Clicks do nothing
 * until updateProductInfo has supplied product details.
 */
package com.xiaomi.boxshop.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.MainActivity;
import com.xiaomi.boxshop.loader.AddShoppingCartLoader;
import com.xiaomi.boxshop.widget.StyleChooseDialog;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.BoxProductLoader;
import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.util.ToastUtil;

/**
 * 该类用于界面的"加入购物车"部分，提供了event handler和LoaderCallBack
 */
public class AddShoppingCartHelper implements View.OnClickListener {

    /**
     * Id that keys the add-to-cart loader in the activity's LoaderManager.
     */
    private static final int ADD_LOADER = 0;

    private FragmentActivity mActivity;
    private View mAddCart;

    private AddShoppingCartLoader mAddLoader;
    private ProductDetailsInfo mProductDetailsInfo;

    private StyleChooseDialog mStyleChooseDialog;

    private boolean mIsDialogExitWithAnimation;
    private LoaderManager.LoaderCallbacks<AddShoppingCartLoader.Result> mAddShoppingCartLoaderCallbacks = new LoaderManager.LoaderCallbacks<AddShoppingCartLoader.Result>() {
        @Override
        public Loader<AddShoppingCartLoader.Result> onCreateLoader(int loaderId,
                Bundle args) {
            // Kept in mAddLoader so later adds reuse this loader through forceLoad instead of
            // creating another.
            mAddLoader = new AddShoppingCartLoader(mActivity);
            if (mProductDetailsInfo != null) {
                mAddLoader.setProductId(mProductDetailsInfo.getProductId());
            }
            return mAddLoader;
        }

        @Override
        public void onLoadFinished(Loader<AddShoppingCartLoader.Result> addShoppingCart,
                AddShoppingCartLoader.Result result) {
            // On success the dialog is closed whether or not it was showing.
            if (result.isSuc) {
                if (mStyleChooseDialog != null) {
                    if (mIsDialogExitWithAnimation) {
                        mStyleChooseDialog.exitWithAnimation(mDialogExitAnimationListener);
                    } else {
                        mStyleChooseDialog.dismiss();
                    }
                }
                MainActivity.whenShoppingCartChanged();
            } else {
                ToastUtil.show(ShopApp.getContext(), result.description);
            }
            // The listener is told about failures as well as successes.
            if (mAddListener != null) {
                mAddListener.onResult(result.isSuc);
            }
        }

        @Override
        public void onLoaderReset(Loader<AddShoppingCartLoader.Result> addShoppingCart) {
        }
    };

    private Animation.AnimationListener mDialogExitAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The dialog exit animation ends by starting zoom_in on the button;
            // mZoomInAnimationListener then chains zoom_out.
            Animation zoomInAnim = AnimationUtils.loadAnimation(
                    ShopApp.getContext(), R.anim.zoom_in);
            zoomInAnim.setAnimationListener(mZoomInAnimationListener);
            mAddCart.startAnimation(zoomInAnim);
        }
    };

    private Animation.AnimationListener mZoomInAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mAddCart.startAnimation(AnimationUtils.loadAnimation(
                    ShopApp.getContext(), R.anim.zoom_out));
        }
    };

    private OnAddShoppingCartListener mAddListener = null;

    /**
     * @param loader 传给StyleChooseDialog
     * @param addBtnView 该组件的onClick事件在AddShoppingCartHelper中已被处理，无需再在各个使用类中处理
     */
    public AddShoppingCartHelper(
            FragmentActivity activity, BoxProductLoader loader, View addBtnView, boolean isDialogExitWithAnimation) {
        mActivity = activity;
        mAddCart = addBtnView;
        mAddCart.setOnClickListener(this);
        // Passing this helper makes the dialog's confirm and cancel clicks arrive in onClick
        // below.
        mStyleChooseDialog = new StyleChooseDialog(mActivity, loader, this);
        mIsDialogExitWithAnimation = isDialogExitWithAnimation;
    }

    public void updateProductInfo(ProductDetailsInfo productDetailsInfo) {
        mProductDetailsInfo = productDetailsInfo;
        // The dialog is refreshed with the activity and the new product, and hasStyleChoice
        // depends on this.
        mStyleChooseDialog.update(mActivity, mProductDetailsInfo);
    }

    @Override
    public void onClick(View view) {
        if (view == mAddCart) {
            if (mProductDetailsInfo != null) {
                // A product with no style choice skips the dialog and is added immediately.
                if (!mStyleChooseDialog.hasStyleChoice()) {
                    addToShoppingCart();
                } else {
                    mStyleChooseDialog.show();
                }
            }
        } else {
            if (mStyleChooseDialog != null
                    && view == mStyleChooseDialog.cancel) {
                mStyleChooseDialog.dismiss();
            } else if (mStyleChooseDialog != null
                    && view == mStyleChooseDialog.confirm) {
                addToShoppingCart();
            }
        }
    }

    private void addToShoppingCart() {
        // The first add creates the loader through onCreateLoader; later adds set the current
        // product id and force a reload, but only when product info exists.
        if (mAddLoader == null) {
            mActivity.getSupportLoaderManager().initLoader(ADD_LOADER,
                    null, mAddShoppingCartLoaderCallbacks);
        } else {
            if (mProductDetailsInfo != null) {
                mAddLoader.setProductId(mProductDetailsInfo.getProductId());
                mAddLoader.forceLoad();
            }
        }
    }

    public void setOnAddShoppingCartListener(OnAddShoppingCartListener l) {
        mAddListener = l;
    }

    /**
     * 向使用AddShoppingCartHelper的对象提供的回调接口
     */
    public interface OnAddShoppingCartListener {
        public void onResult(boolean isSuccess);
    }

}
