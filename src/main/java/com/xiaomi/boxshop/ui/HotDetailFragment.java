/*
 * Shows a pager of hot items along with the title, price and actions of the selected one.
 * Selecting a page fills in the text; for "product" items it loads the product details with one
 * shared BoxProductLoader, whose results go to DetailAddShoppingCartHelper, and for "phone" items
 * it shows a link to the full details screen instead. The helper is created with that same loader,
 * so it can reload it for another style, and both its reloads and page changes come back through
 * onLoadFinished. onKeyDown maps remote keys to page moves and to showing or hiding the bottom
 * bar.
 */
package com.xiaomi.boxshop.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.ProductDetailsActivity;
import com.xiaomi.boxshop.adapter.BasePageAdapter;
import com.xiaomi.boxshop.adapter.HotDetailPagerAdapter;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.BoxProductLoader;
import com.xiaomi.shop.model.HomeInfo;
import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.util.ArrayList;

public class HotDetailFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener,
        LoaderManager.LoaderCallbacks<BoxProductLoader.Result> {
    private static final int DETAIL_LOADER = 0;

    /**
     * data
     */
    private BasePageAdapter<HomeInfo> mPageAdapter;
    /**
     * Items to page through; onCreate reads them, together with the start position, from the
     * arguments.
     */
    private ArrayList<HomeInfo> mHomeInfos;
    /**
     * Item on the current page; onLoadFinished checks its type to drop a result that arrives for a
     * non-product page.
     */
    private HomeInfo mHomeInfo;
    private ProductDetailsInfo mProductDetailsInfo;
    /**
     * Created in onCreateLoader together with the loader, so it stays null until the first product
     * page is shown.
     */
    private DetailAddShoppingCartHelper mAddShoppingCartHelper;

    /**
     * view
     */
    private ViewPager mViewPager;
    private View mBottomView;
    private TextView mTitle;
    private TextView mPrice;
    private View mMoreInfo;
    private View mAddCart;
    private int mStartIndex;
    private ViewGroup mStyleView;
    private EmptyLoadingView mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // arguments
        Bundle args = getArguments();
        // The arguments are required; a missing bundle fails here.
        mHomeInfos = args.getParcelableArrayList("EXTRA_HOME_INFOS");
        mStartIndex = args.getInt("EXTRA_INDEX");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_detail, null);
        mBottomView = view.findViewById(R.id.bottom_view);
        mTitle = (TextView) view.findViewById(R.id.title);
        mPrice = (TextView) view.findViewById(R.id.price);
        mMoreInfo = view.findViewById(R.id.more_info);
        mAddCart = view.findViewById(R.id.add_cart);
        mStyleView = (ViewGroup) view.findViewById(R.id.style_view);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mLoadingView = (EmptyLoadingView) view.findViewById(R.id.loading);

        // Opens the full details screen for the current item; the button is shown only for phone
        // items.
        mMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetailsActivity.launchSelf(getActivity(),
                        mHomeInfo.getProductId(), mHomeInfo.getProductName(),
                        true);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPageAdapter = new HotDetailPagerAdapter(getActivity());
        mPageAdapter.updateData(mHomeInfos);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(mStartIndex);
        // A fresh pager reports no page change for item 0, so that start item is set up here.
        if (mStartIndex == 0) {
            onPageSelected(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions wrap onto the list; for example, 5 items and position 7 give index 2.
        final int index = position % mHomeInfos.size();
        // Clearing the details and hiding add-cart keep the previous page's product from being
        // added before the new load finishes.
        mProductDetailsInfo = null;
        mHomeInfo = mHomeInfos.get(index);
        mTitle.setText(mHomeInfo.getProductName());
        if (!TextUtils.isEmpty(mHomeInfo.getProductPrice())) {
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText(getActivity().getString(
                    R.string.price_only_template, mHomeInfo.getProductPrice()));
        } else {
            mPrice.setVisibility(View.GONE);
        }
        String type = mHomeInfo.getItemType();
        if (type.equals("phone")) {
            mMoreInfo.setVisibility(View.VISIBLE);
            mMoreInfo.requestFocus();
        } else {
            mMoreInfo.setVisibility(View.GONE);
        }
        mAddCart.setVisibility(View.GONE);
        if (type.equals("product")) {
            // The first product page creates the loader; on later pages the helper's saved choices
            // are cleared and the same loader is pointed at this item.
            if (mLoader == null) {
                getLoaderManager().initLoader(DETAIL_LOADER, null, this);
            } else {
                mAddShoppingCartHelper.reset();
                ((BoxProductLoader) mLoader).setProductId(mHomeInfo.getProductId());
                mLoader.forceLoad();
            }
        }
    }

    @Override
    public Loader<BoxProductLoader.Result> onCreateLoader(int id, Bundle bundle) {
        if (id == DETAIL_LOADER) {
            mLoader = new BoxProductLoader(getActivity());
            mLoader.setProgressNotifiable(mLoadingView);
            ((BoxProductLoader) mLoader).setProductId(mHomeInfos.get(
                    mViewPager.getCurrentItem() % mHomeInfos.size())
                    .getProductId());
            // The helper gets this loader so that a wheel click can reload it for another style of
            // the product.
            mAddShoppingCartHelper = new DetailAddShoppingCartHelper(getActivity(), (BoxProductLoader) mLoader,
                    mBottomView, mAddCart, mStyleView);
            return mLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<BoxProductLoader.Result> loader,
            BoxProductLoader.Result data) {
        // A result that arrives while a non-product page is showing is dropped.
        if (data.mProductDetailsInfo != null && "product".equals(mHomeInfo.getItemType())) {
            mProductDetailsInfo = data.mProductDetailsInfo;
            // Add-cart stays hidden when there is no product to sell or the product is a choice
            // combo; otherwise it takes focus only while the bottom bar is showing.
            if (!mProductDetailsInfo.hasProduct()
                    || mProductDetailsInfo.isChoiceCombo()) {
                mAddCart.setVisibility(View.GONE);
            } else {
                mAddCart.setVisibility(View.VISIBLE);
                if (mBottomView.getVisibility() == View.VISIBLE) {
                    mAddCart.requestFocus();
                }
            }
            // The helper rebuilds its style wheels for every result, including reloads it started
            // itself after a wheel click.
            if (mAddShoppingCartHelper != null)
                mAddShoppingCartHelper.updateProductInfo(mProductDetailsInfo);
        }
    }

    @Override
    public void onLoaderReset(Loader<BoxProductLoader.Result> loader) {
    }

    /**
     * Handles a forwarded key and returns whether it was consumed. Left stops at the first page
     * and then returns false, while right moves one page on each time. Up and down toggle the
     * bottom bar; when the bar appears, focus goes to add-cart and then to more-info if that is
     * shown, so more-info wins when both are visible. Enter acts like down, and any other key
     * returns false.
     */
    public boolean onKeyDown(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (mViewPager.getCurrentItem() > 0) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
            if (mBottomView.getVisibility() == View.VISIBLE) {
                mBottomView.startAnimation(AnimationUtils.loadAnimation(
                        ShopApp.getContext(), R.anim.menu_exit));
                mBottomView.setVisibility(View.GONE);
            } else {
                mBottomView.startAnimation(AnimationUtils.loadAnimation(
                        ShopApp.getContext(), R.anim.menu_enter));
                mBottomView.setVisibility(View.VISIBLE);
                if (mAddCart.getVisibility() == View.VISIBLE) {
                    mAddCart.requestFocus();
                }
                if (mMoreInfo.getVisibility() == View.VISIBLE) {
                    mMoreInfo.requestFocus();
                }
            }
            return true;
        case KeyEvent.KEYCODE_ENTER:
            return onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        return false;
    }
}
