/*
 * Shows one product for D-pad navigation. It loads the product details by the id passed in the
 * arguments and pages its images, plus one media page for all of its videos, in a ViewPager. It
 * also shows the title, price and info, and one bottom action: a QR "more info" view, add-to-cart,
 * or an out-of-stock notice. The detail loader starts in onActivityCreated, after the page adapter
 * exists, and its result decides which bottom action appears. Key presses reach onKeyDown, which
 * pages left and right and toggles the bottom bar; onPageSelected turns that toggle off on the
 * media page. Adding to cart runs a second loader, and on success a zoom-in then zoom-out
 * animation swaps add-to-cart for a go-to-cart button.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.MainActivity;
import com.xiaomi.boxshop.adapter.BasePageAdapter;
import com.xiaomi.boxshop.loader.AddShoppingCartLoader;
import com.xiaomi.boxshop.loader.BoxProductLoader;
import com.xiaomi.boxshop.model.BoxProduct;
import com.xiaomi.boxshop.util.QrUtil;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.util.ArrayList;

public class BoxProductFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<BoxProductLoader.Result>, ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * The two loader ids share this fragment's LoaderManager, so they must differ; DETAIL_LOADER
     * uses the fragment's own callbacks and ADD_LOADER uses mAddShoppingCartLoaderCallbacks.
     */
    private static final int ADD_LOADER = 1;
    private static final int DETAIL_LOADER = 0;
    public static final String EXTRA_ID = "EXTRA_ID";
    private View mAddCart;
    private View mAddCartImg;
    private AddShoppingCartLoader mAddLoader;
    private View mBottomView;
    private BoxProduct mBoxProduct;
    private String mId;
    /**
     * Starts true and becomes false while the media page is selected, so up, down and enter stop
     * toggling the bottom bar there.
     */
    private boolean mIsKeyForBottomView = true;;
    private TextView mInfo;
    private EmptyLoadingView mLoadingView;
    private View mMoreInfo;
    private View mOutOfStock;
    private BasePageAdapter<Object> mPageAdapter;
    private TextView mPrice;
    private ImageView mQr;
    private View mQrView;
    private TextView mTitle;
    private View mToCart;
    private ViewPager mViewPager;
    /**
     * The fragment itself can only be callbacks for BoxProductLoader.Result, so the add-to-cart
     * loader gets this separate callbacks object.
     */
    private LoaderManager.LoaderCallbacks<AddShoppingCartLoader.Result> mAddShoppingCartLoaderCallbacks = new LoaderManager.LoaderCallbacks<AddShoppingCartLoader.Result>() {

        @Override
        public Loader<AddShoppingCartLoader.Result> onCreateLoader(int arg0,
                Bundle arg1) {
            // Kept in a field so later clicks can set the id and call forceLoad on this loader
            // instead of going through initLoader again.
            mAddLoader = new AddShoppingCartLoader(getActivity());
            // Reuses the progress indicator of the detail loader assigned in onCreateLoader, so
            // the detail loader must already have been created.
            mAddLoader.setProgressNotifiable(mLoader.getProgressNotifiable());
            if (mId != null) {
                mAddLoader.setProductId(mId);
            }
            return mAddLoader;
        }

        @Override
        public void onLoadFinished(
                Loader<com.xiaomi.boxshop.loader.AddShoppingCartLoader.Result> arg0,
                com.xiaomi.boxshop.loader.AddShoppingCartLoader.Result data) {
            // On success, the animation chain starts, MainActivity is told the cart changed, and a
            // confirmation toast is shown.
            if (data.isSuc) {
                if (mAddCartImg != null) {
                    Animation zoomIn = AnimationUtils.loadAnimation(
                            ShopApp.getContext(), R.anim.zoom_in);
                    zoomIn.setAnimationListener(mZoomInAnimationListener);
                    mAddCartImg.startAnimation(zoomIn);
                }
                MainActivity.whenShoppingCartChanged();
                ToastUtil.show(ShopApp.getContext(), R.string.added_shopping_cart);
            } else {
                // An empty server description falls back to the generic data_error text, so the
                // user never gets a blank toast.
                ToastUtil.show(ShopApp.getContext(),
                        TextUtils.isEmpty(data.description) ? ShopApp
                                .getContext().getString(R.string.data_error)
                                : data.description);
            }
        }

        @Override
        public void onLoaderReset(
                Loader<com.xiaomi.boxshop.loader.AddShoppingCartLoader.Result> arg0) {
        }
    };

    /**
     * First animation stage: when zoom-in ends, zoom-out starts on the same image and carries on
     * to the next listener.
     */
    private Animation.AnimationListener mZoomInAnimationListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationEnd(Animation animation) {
            Animation zoomOut = AnimationUtils.loadAnimation(
                    ShopApp.getContext(), R.anim.zoom_out);
            zoomOut.setAnimationListener(mZoomOutAnimationListener);
            mAddCartImg.startAnimation(zoomOut);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    private Animation.AnimationListener mZoomOutAnimationListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationEnd(Animation animation) {
            // Final stage: add-to-cart is replaced by go-to-cart, and focus moves there so the
            // next Enter opens the cart.
            mAddCart.setVisibility(View.GONE);
            mToCart.setVisibility(View.VISIBLE);
            mToCart.requestFocus();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments Bundle; if the fragment is created without one, getArguments returns
        // null and this call throws.
        mId = getArguments().getString(EXTRA_ID);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_box_product, null);
        this.mQrView = view.findViewById(R.id.qrView);
        this.mQr = ((ImageView) view.findViewById(R.id.qr));
        this.mBottomView = view.findViewById(R.id.bottom_view);
        this.mTitle = ((TextView) view.findViewById(R.id.title));
        this.mPrice = ((TextView) view.findViewById(R.id.price));
        this.mInfo = ((TextView) view.findViewById(R.id.info));
        this.mMoreInfo = view.findViewById(R.id.more_info);
        this.mAddCart = view.findViewById(R.id.add_cart);
        // The icon is looked up inside the add-cart button, so it is the icon that animates rather
        // than the whole button.
        this.mAddCartImg = this.mAddCart.findViewById(R.id.add_cart_img);
        this.mOutOfStock = view.findViewById(R.id.out_of_stock);
        this.mToCart = view.findViewById(R.id.to_cart);
        this.mViewPager = ((ViewPager) view.findViewById(R.id.view_pager));
        this.mLoadingView = ((EmptyLoadingView) view
                .findViewById(R.id.loading));
        this.mViewPager.setOnPageChangeListener(this);
        this.mMoreInfo.setOnClickListener(this);
        this.mAddCart.setOnClickListener(this);
        this.mToCart.setOnClickListener(this);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pages hold mixed items: an Image for each picture, or an ArrayList of videos, and
        // newView picks the view class from the item's class.
        this.mPageAdapter = new BasePageAdapter<Object>(getActivity()) {
            public View newView(Context context, Object data, ViewGroup parent) {
                View view = null;
                if (data instanceof Image) {
                    view = new ImageView(context);
                } else if (data instanceof ArrayList) {
                    // Any other item type gets a null view.
                    view = (MediaPage) LayoutInflater.from(context).inflate(
                            R.layout.detail_media_page, null, false);
                }
                return view;
            }

            @SuppressWarnings("unchecked")
            public void bindView(View view, int position, Object data) {
                // Binding is chosen by the view's class, which mirrors the item-to-view mapping in
                // newView.
                if (view instanceof ImageView) {
                    ImageLoader.getInstance().loadImage((ImageView) view,
                            (Image) data, R.drawable.default_pic_large);
                }
                if (view instanceof MediaPage) {
                    MediaPage mediaPage = (MediaPage) view;
                    mediaPage.bind((ArrayList) data);
                }
            }
        };
        this.mViewPager.setAdapter(this.mPageAdapter);
        // Started only after the adapter is set, because onLoadFinished pushes the page data into
        // mPageAdapter.
        getLoaderManager().initLoader(DETAIL_LOADER, null, this);
    }

    public Loader<BoxProductLoader.Result> onCreateLoader(int id, Bundle args) {
        // Only DETAIL_LOADER is created here; any other id returns null.
        BaseLoader loader = null;
        if (id == DETAIL_LOADER) {
            this.mLoader = new BoxProductLoader(getActivity(), this.mId);
            this.mLoader.setProgressNotifiable(this.mLoadingView);
            loader = this.mLoader;
        }
        return loader;
    }

    public void onLoadFinished(Loader<BoxProductLoader.Result> loader,
            BoxProductLoader.Result data) {
        // On error only a toast is shown, and the fields and views keep their previous state.
        if (data.isError()) {
            ToastUtil.show(data.getErrorDesc());
        } else if (data.data != null) {
            this.mBoxProduct = data.data;
            // Every image comes first, then at most one page for the whole video list. For
            // example, 3 images and 2 videos make 4 pages, with index 3 as the media page;
            // onPageSelected depends on this order.
            ArrayList<Object> pageData = new ArrayList<Object>();
            pageData.addAll(this.mBoxProduct.imgs);
            if (!this.mBoxProduct.videos.isEmpty()) {
                pageData.add(this.mBoxProduct.videos);
            }
            this.mPageAdapter.updateData(pageData);
            this.mTitle.setText(this.mBoxProduct.name);
            // Each load hides the QR overlay and the go-to-cart button again, so a fresh result
            // always starts with the buttons chosen below.
            this.mQrView.setVisibility(View.GONE);
            this.mToCart.setVisibility(View.GONE);
            if (TextUtils.isEmpty(this.mBoxProduct.price)) {
                this.mPrice.setVisibility(View.GONE);
            } else {
                this.mPrice.setVisibility(View.VISIBLE);
                this.mPrice.setText(getString(R.string.price_only_template, new Object[] { this.mBoxProduct.price }));
            }
            if (TextUtils.isEmpty(this.mBoxProduct.info)) {
                this.mInfo.setVisibility(View.GONE);
            } else {
                this.mInfo.setVisibility(View.VISIBLE);
                this.mInfo.setText(this.mBoxProduct.info);
            }
            // A non-empty qr takes precedence over stock state; only without it does isOutOfStock
            // choose between add-to-cart and the out-of-stock notice.
            if (!TextUtils.isEmpty(this.mBoxProduct.qr)) {
                this.mMoreInfo.setVisibility(View.VISIBLE);
                this.mAddCart.setVisibility(View.GONE);
                this.mOutOfStock.setVisibility(View.GONE);
            } else {
                this.mMoreInfo.setVisibility(View.GONE);
                if (this.mBoxProduct.isOutOfStock) {
                    this.mAddCart.setVisibility(View.GONE);
                    this.mOutOfStock.setVisibility(View.VISIBLE);
                } else {
                    this.mAddCart.setVisibility(View.VISIBLE);
                    this.mOutOfStock.setVisibility(View.GONE);
                }
            }
        }
    }

    public void onLoaderReset(Loader<BoxProductLoader.Result> loader) {
    }

    /**
     * Returns true when the key was consumed; false lets the caller handle it.
     */
    public boolean onKeyDown(int keyCode) {
        boolean handled = true;
        // While the QR overlay is shown, every key is consumed and only Back closes it.
        if (this.mQrView.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.mQrView.setVisibility(View.GONE);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left on the first page is reported as unhandled, so the caller may act on it.
            if (this.mViewPager.getCurrentItem() > 0) {
                this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() - 1);
            } else {
                handled = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // There is no upper bound check here; this relies on ViewPager clamping an index past
            // the last page.
            this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // On the media page, up, down and enter are passed back as unhandled.
            if (!mIsKeyForBottomView) {
                return false;
            }
            if (this.mBottomView.getVisibility() == View.VISIBLE) {
                this.mBottomView.startAnimation(AnimationUtils.loadAnimation(ShopApp.getContext(), R.anim.menu_exit));
                this.mBottomView.setVisibility(View.GONE);
            } else {
                this.mBottomView.startAnimation(AnimationUtils.loadAnimation(ShopApp.getContext(), R.anim.menu_enter));
                this.mBottomView.setVisibility(View.VISIBLE);
                // The bottom bar is being shown, and focus moves to whichever action button is
                // visible.
                if(this.mAddCart.getVisibility() == View.VISIBLE){
                    this.mAddCart.requestFocus();
                }
                if(this.mToCart.getVisibility() == View.VISIBLE){
                    this.mToCart.requestFocus();
                }
                if(this.mMoreInfo.getVisibility() == View.VISIBLE){
                    this.mMoreInfo.requestFocus();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down and enter both act exactly like up.
            return onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
        } else {
            handled = false;
        }
        return handled;
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public void onPageSelected(int page) {
        // Any index from imgs.size() up is the media page, where the bar is hidden and toggling is
        // disabled; before data arrives, mBoxProduct is null and toggling stays enabled.
        if ((this.mBoxProduct != null) && (page >= this.mBoxProduct.imgs.size())) {
            this.mBottomView.setVisibility(View.GONE);
            mIsKeyForBottomView = false;
        } else {
            mIsKeyForBottomView = true;
        }
    }

    public void onClick(View v) {
        // Opens the overlay, hides the bar and renders the product's qr string as an image; if
        // encoding throws, the image view keeps its previous content.
        if (v == this.mMoreInfo) {
            this.mQrView.setVisibility(View.VISIBLE);
            this.mBottomView.setVisibility(View.GONE);
            Bitmap bmp = null;
            try {
                bmp = QrUtil.Create2DCode(this.mBoxProduct.qr);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                this.mQr.setImageBitmap(bmp);
            }
        } else if (v == this.mAddCart) {
            // The first click creates and starts the loader through initLoader; later clicks reuse
            // the stored loader with forceLoad.
            if (this.mAddLoader == null) {
                getLoaderManager().initLoader(ADD_LOADER, null, mAddShoppingCartLoaderCallbacks);
            } else if (mId != null) {
                mAddLoader.setProductId(mId);
                mAddLoader.forceLoad();
            }
        } else if (v == this.mToCart) {
            // Sets the flag on MainActivity, then leaves this screen through the back action.
            MainActivity.shouldGoToShoppingCart = true;
            getActivity().onBackPressed();
        }
    }
}
