/*
 * Shows one product's details. The product id comes from the fragment arguments and drives a
 * BoxProductLoader, which starts once the views exist. Each delivered result fills the photo
 * pager, title and price, and picks either the add-to-cart button or the no-product view. An
 * AddShoppingCartHelper is built next to the loader, shares the same button and gets each new
 * product info.
 */
package com.xiaomi.boxshop.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.adapter.ProductDetailsAdapter;
import com.xiaomi.shop.loader.BoxProductLoader;
import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.widget.EmptyLoadingView;

/**
 * One product's photos, title and price with its add-to-cart button, or the no-product state when
 * it can't be bought.
 */
public class ProductDetailsFragment extends BaseFragment implements LoaderCallbacks<BoxProductLoader.Result> {
    private static final int DETAIL_LOADER = 0;

    private ViewPager mViewPager;
    private TextView mTitle;
    private TextView mPrice;
    private View mAddCart;
    private View mNoProduct;
    private EmptyLoadingView mLoadingView;

    private ProductDetailsAdapter mPageAdapter;
    private AddShoppingCartHelper mAddShoppingCartHelper;
    private String mProductId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments that hold the product id under this key,
        // since getArguments() is used directly.
        mProductId = getArguments().getString("com.xiaomi.shop.extra_product_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_details_fragment, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.product_detail_pager);
        mTitle = (TextView) view.findViewById(R.id.product_detail_title);
        mPrice = (TextView) view.findViewById(R.id.product_detail_price);
        mAddCart = view.findViewById(R.id.add_shopping_cart_btn);
        mNoProduct = view.findViewById(R.id.product_none_btn);
        mLoadingView = (EmptyLoadingView) view.findViewById(R.id.loading);
        mPageAdapter = new ProductDetailsAdapter(getActivity());
        // The adapter starts empty and gets its photos only in onLoadFinished, so the pager shows
        // no pages until the first result.
        mViewPager.setAdapter(mPageAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here, after onCreateView, because onCreateLoader passes mLoadingView
        // and mAddCart to the loader and the helper, and both views must already be set.
        getLoaderManager().initLoader(DETAIL_LOADER, null, this);
    }

    @Override
    public Loader<BoxProductLoader.Result> onCreateLoader(int id, Bundle args) {
        mLoader = new BoxProductLoader(getActivity());
        // The loading view hears the load's progress and errors, and it can use the retry callback
        // to load again.
        mLoader.setProgressNotifiable(mLoadingView);
        ((BoxProductLoader) mLoader).setProductId(mProductId);
        // The helper is built together with the loader, so it exists before any onLoadFinished
        // calls updateProductInfo on it.
        mAddShoppingCartHelper = new AddShoppingCartHelper(getActivity(), (BoxProductLoader) mLoader, mAddCart, true);
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<BoxProductLoader.Result> loader, BoxProductLoader.Result result) {
        ProductDetailsInfo info = result.mProductDetailsInfo;
        if (info == null) {
            // A result without product info leaves every view as it was.
            return;
        }
        mPageAdapter.updateData(info.getPhotos());
        mTitle.setText(info.getProductName());
        if (!TextUtils.isEmpty(info.getProductPrice())) {
            // An empty price keeps the earlier price text, so the template never shows with
            // nothing in it.
            mPrice.setText(getString(R.string.price_only_template, info.getProductPrice()));
        }
        // Only one of the two views shows: the cart button when hasProduct() is true, otherwise
        // the no-product view. The one shown also takes focus.
        mAddCart.setVisibility(info.hasProduct() ? View.VISIBLE : View.GONE);
        mNoProduct.setVisibility(info.hasProduct() ? View.GONE : View.VISIBLE);
        (info.hasProduct() ? mAddCart : mNoProduct).requestFocus();
        mAddShoppingCartHelper.updateProductInfo(info);
    }

    @Override
    public void onLoaderReset(Loader<BoxProductLoader.Result> loader) {
    }
}
