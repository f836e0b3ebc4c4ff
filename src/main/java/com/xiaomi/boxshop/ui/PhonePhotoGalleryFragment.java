/*
 * Shows a product's photos full screen in a pager, built from the photo URLs passed in the
 * arguments. A bottom bar with title, price and an add-to-cart button is filled once the product
 * detail loader delivers. The host forwards D-pad keys to onKeyDown: left and right change pages,
 * while up and down toggle the bottom bar. The add-to-cart button stays hidden until the loaded
 * product is available and is not a choice combo.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.adapter.BasePageAdapter;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BoxProductLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.util.ArrayList;

public class PhonePhotoGalleryFragment extends BaseFragment implements
                                                            LoaderCallbacks<BoxProductLoader.Result> {
    private static final int DETAIL_LOADER = 0;

    private View mBottomView;
    private TextView mTitle;
    private TextView mPrice;
    private View mAddCart;
    private ViewGroup mStyleView;

    private ViewPager  mViewPager;
    private BasePageAdapter<Image> mPageAdapter;    

    private EmptyLoadingView mLoadingView;

    private String mProductId;
    private ArrayList<Image> mPhotos;
    private ProductDetailsInfo mProductDetailsInfo;
    private DetailAddShoppingCartHelper mAddShoppingCartHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects arguments holding the product id and the photo URL list. Each URL becomes one
        // Image, in order, and so one pager page.
        mProductId = args.getString("EXTRA_PRODUCT_ID");
        ArrayList<String> photos = args.getStringArrayList("EXTRA_PHOTOS");
        mPhotos = new ArrayList<Image>();
        for (String url : photos) {
            mPhotos.add(new Image(url));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_detail, null);
        mBottomView = view.findViewById(R.id.bottom_view);
        mTitle = (TextView) view.findViewById(R.id.title);
        mPrice = (TextView) view.findViewById(R.id.price);
        mAddCart = view.findViewById(R.id.add_cart);
        // Hidden until onLoadFinished decides the product can be added.
        mAddCart.setVisibility(View.GONE);
        mStyleView = (ViewGroup) view.findViewById(R.id.style_view);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mLoadingView = (EmptyLoadingView)view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here after the view exists; pages are plain ImageViews showing the photos.
        mPageAdapter = new BasePageAdapter<Image>(getActivity()) {
            @Override
            public View newView(Context context, Image data, ViewGroup parent) {
                return new ImageView(context);
            }

            @Override
            public void bindView(View view, int position, Image data) {
                ImageLoader.getInstance().loadImage((ImageView) view, data, R.drawable.default_pic_large);
            }
        };
        // The photos come from the arguments, not from the loader, so the pager is filled before
        // any load finishes.
        mPageAdapter.updateData(mPhotos);
        mViewPager.setAdapter(mPageAdapter);
        // Started after the views exist because onCreateLoader hands the loading view, bottom bar,
        // button and style container to the loader and helper.
        getLoaderManager().initLoader(DETAIL_LOADER, null, this);
    }

    @Override
    public Loader<BoxProductLoader.Result> onCreateLoader(int arg0, Bundle arg1) {
        BaseLoader loader = null;
        if (arg0 == DETAIL_LOADER) {
            // The inherited mLoader is typed as BaseLoader, hence the casts to reach setProductId
            // and to build the helper.
            mLoader = new BoxProductLoader(getActivity());
            mLoader.setProgressNotifiable(mLoadingView);
            ((BoxProductLoader)mLoader).setProductId(mProductId);
            mAddShoppingCartHelper = new DetailAddShoppingCartHelper(getActivity(), (BoxProductLoader)mLoader,
                    mBottomView, mAddCart, mStyleView);
            loader = mLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<BoxProductLoader.Result> arg0, BoxProductLoader.Result result) {
        // A result without product details leaves the bar in its current state.
        if (result.mProductDetailsInfo != null) {
            mProductDetailsInfo = result.mProductDetailsInfo;
            mTitle.setText(mProductDetailsInfo.getProductName());
            // The price line is hidden when the price is null or empty; otherwise it is formatted
            // through price_only_template.
            if (!TextUtils.isEmpty(mProductDetailsInfo.getProductPrice())){
                mPrice.setVisibility(View.VISIBLE);
                mPrice.setText(ShopApp.getContext().getString(R.string.price_only_template,
                        mProductDetailsInfo.getProductPrice()));
            } else {
                mPrice.setVisibility(View.GONE);
            }
            if (mProductDetailsInfo.hasProduct() && !mProductDetailsInfo.isChoiceCombo()) {
                mAddCart.setVisibility(View.VISIBLE);
                // Focus moves to the button only while the bottom bar is showing; otherwise it
                // waits until DPAD_UP reveals the bar.
                if (mBottomView.getVisibility() == View.VISIBLE) {
                    mAddCart.requestFocus();
                }
            }
            if(mAddShoppingCartHelper!=null){
                mAddShoppingCartHelper.updateProductInfo(mProductDetailsInfo);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<BoxProductLoader.Result> arg0) {
    }

    /**
     * Returns true when the key was consumed. For example, with 3 photos, left on page 0 and right
     * on page 2 return false.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (mViewPager.getCurrentItem() > 0) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mViewPager.getCurrentItem() < mPageAdapter.getCount() - 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Toggles the bar with an exit or enter animation; showing it also focuses add-to-cart
            // when that button is visible.
            if (mBottomView.getVisibility() == View.VISIBLE) {
                mBottomView.startAnimation(AnimationUtils.loadAnimation(ShopApp.getContext(), R.anim.menu_exit));
                mBottomView.setVisibility(View.GONE);
            } else {
                mBottomView.startAnimation(AnimationUtils.loadAnimation(ShopApp.getContext(), R.anim.menu_enter));
                mBottomView.setVisibility(View.VISIBLE);
                if(mAddCart.getVisibility()==View.VISIBLE) mAddCart.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down is handled exactly as up, so either key toggles the bar.
            return onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
        }
        // Any other key is left for the caller.
        return false;
    }
}
