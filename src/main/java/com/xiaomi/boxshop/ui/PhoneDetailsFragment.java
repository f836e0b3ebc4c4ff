/*
 * Shows one phone's detail screen from the product id and name in the fragment arguments. The
 * first loader fetches the phone's detail info, which fills the pager and description. If the
 * purchase type is "open", a second loader is started that fetches the product details. That
 * second result decides whether the buy button or the no-product button shows, and it is passed to
 * the add-to-cart helper. Clicking the gallery in the pager opens a photo gallery activity with
 * the phone's pictures, once the first load has finished.
 */
package com.xiaomi.boxshop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.PhonePhotoGalleryActivity;
import com.xiaomi.boxshop.adapter.MiPhoneDetailAdapter;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BoxProductLoader;
import com.xiaomi.shop.loader.MiPhoneLoader;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.MiPhoneDetailInfo;
import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.util.ArrayList;

public class PhoneDetailsFragment extends BaseFragment implements LoaderCallbacks<MiPhoneLoader.Result> {

    /**
     * Both loaders share this fragment's LoaderManager, so their ids must differ; each id is
     * started with its own callbacks object.
     */
    private static final int MIPHONE_DETAIL_LOADER = 0;
    private static final int PRODUCT_DETAILS_LOADER = 1;

    private TextView mTitleView;
    private TextView mDescView;
    private Button mBuyButton;
    private Button mNoProductButton;
    private ViewPager mViewPager;
    private EmptyLoadingView mLoadingView;
    private EmptyLoadingView mDetailsLoadingView;

    private MiPhoneDetailAdapter mPagerAdapter;
    /**
     * Null until the first load delivers detail info; the gallery click listener reads it and does
     * nothing while it is null.
     */
    private MiPhoneDetailInfo mInfo;
    private String mProductId;
    private String mProductName;
    private ViewGroup mStyleView;

    /**
     * Both are created only in the details onCreateLoader, so they stay null unless the purchase
     * type was "open".
     */
    private BoxProductLoader mDetailsLoader;
    private DetailAddShoppingCartHelper mAddShoppingCartHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here; without them the id and name stay null, and the title
        // starts with no text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductId = bundle.getString("com.xiaomi.shop.extra_product_id");
            mProductName = bundle.getString("com.xiaomi.shop.extra_product_name");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflator.inflate(R.layout.phone_details_fragment, null);
        mTitleView = (TextView)rootView.findViewById(R.id.phone_detail_title);
        mDescView = (TextView)rootView.findViewById(R.id.phone_detail_desc);
        mBuyButton = (Button)rootView.findViewById(R.id.phone_detail_add_cart);
        mNoProductButton = (Button)rootView.findViewById(R.id.phone_detail_none);
        mViewPager = (ViewPager) rootView.findViewById(R.id.phone_detail_pager);
        mLoadingView = (EmptyLoadingView)rootView.findViewById(R.id.loading);
        mDetailsLoadingView = (EmptyLoadingView)rootView.findViewById(R.id.loading2);
        mPagerAdapter = new MiPhoneDetailAdapter(getActivity());
        mPagerAdapter.setOnGalleryClickListener(mOnGalleryClickListener);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.requestFocus();
        // The title comes from the arguments at once, before any load finishes; the loaded info
        // never replaces it.
        mTitleView.setText(mProductName);
        mStyleView = (ViewGroup) rootView.findViewById(R.id.style_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreate because onCreateLoader hands mLoadingView to the
        // loader, which exists only after onCreateView.
        getLoaderManager().initLoader(MIPHONE_DETAIL_LOADER, null, this);
    }

    @Override
    public Loader<MiPhoneLoader.Result> onCreateLoader(int id, Bundle arg1) {
        // Any id other than MIPHONE_DETAIL_LOADER yields null.
        BaseLoader loader = null;
        if (id == MIPHONE_DETAIL_LOADER) {
            // Kept in the inherited mLoader field as well as being returned.
            mLoader = new MiPhoneLoader(getActivity(), mProductId);
            mLoader.setProgressNotifiable(mLoadingView);
            loader = mLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<MiPhoneLoader.Result> loader, MiPhoneLoader.Result result) {
        // A result without detail info leaves the pager, description and buttons untouched.
        mInfo = result.mMiPhoneDetailInfo;
        if (mInfo != null) {
            // One pager item per feature, then the whole media list as one final item. For
            // example, 3 features and 2 media give 4 pages; with no media there are just the 3
            // feature pages.
            final ArrayList<Object> dataList = new ArrayList<>();
            dataList.addAll(mInfo.getFeatures());
            if (mInfo.getMedia().size() != 0) {
                dataList.add(mInfo.getMedia());
            }
            mPagerAdapter.updateData(dataList);
            mDescView.setText(mInfo.getDescribe());
            // Any other purchase type leaves both buttons in their layout state. On a repeat
            // delivery, initLoader with the same id reuses the existing loader instead of building
            // a new one.
            if(mInfo.getPurchaseType().equals("open"))
                getLoaderManager().initLoader(PRODUCT_DETAILS_LOADER, null, mDetailsLoaderCallback);
        }
    }

    @Override
    public void onLoaderReset(Loader<MiPhoneLoader.Result> arg0) {
    }

    /**
     * Callbacks for PRODUCT_DETAILS_LOADER; they are kept apart from this fragment's own callbacks
     * because the result type differs.
     */
    private LoaderCallbacks<BoxProductLoader.Result> mDetailsLoaderCallback = new LoaderCallbacks<BoxProductLoader.Result>() {

        @Override
        public Loader<BoxProductLoader.Result> onCreateLoader(int id, Bundle bundle) {
            BoxProductLoader loader = null;
            if (id == PRODUCT_DETAILS_LOADER) {
                mDetailsLoader = new BoxProductLoader(getActivity());
                mDetailsLoader.setProgressNotifiable(mDetailsLoadingView);
                mDetailsLoader.setProductId(mProductId);
                // The helper is built with the same loader before it runs, and is given no bottom
                // view, only the buy button and the style container.
                mAddShoppingCartHelper = new DetailAddShoppingCartHelper(getActivity(), mDetailsLoader, null, mBuyButton, mStyleView);
                loader = mDetailsLoader;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<BoxProductLoader.Result> loader, BoxProductLoader.Result result) {
            ProductDetailsInfo productInfo = result.mProductDetailsInfo;
            if (productInfo != null) {
                // The buy button replaces the no-product button only for an available product that
                // is not a choice combo. Otherwise the no-product button is shown and the buy
                // button is left as it was.
                if (productInfo.hasProduct() && !productInfo.isChoiceCombo()) {
                    mBuyButton.setVisibility(View.VISIBLE);
                    mNoProductButton.setVisibility(View.GONE);
                } else {
                    mNoProductButton.setVisibility(View.VISIBLE);
                }
                // The helper receives every non-null result, whichever button was shown.
                if (mAddShoppingCartHelper != null) {
                    mAddShoppingCartHelper.updateProductInfo(productInfo);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<BoxProductLoader.Result> laoder) {
        }

    };

    private View.OnClickListener mOnGalleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mInfo != null) {
                // Collects each picture's image in list order, together with the product id, for
                // the gallery activity.
                ArrayList<Image> imagesUrl = new ArrayList<>();
                ArrayList<MiPhoneDetailInfo.Picture> pictures = mInfo.getPictures();
                for(MiPhoneDetailInfo.Picture item:pictures) {
                    imagesUrl.add(item.image);
                }
                Activity activity = getActivity();
                activity.startActivity(PhonePhotoGalleryActivity.getIntentToMe(getActivity(), imagesUrl, mProductId));
                // The custom transition is applied right after starting the activity, replacing
                // the default animation for that switch.
                activity.overridePendingTransition(R.anim.campaign_appear_enter, R.anim.campaign_appear_exit);
            }
        }
    };

}
