/*
 * Drives adding a product to the shopping cart from a remote-control detail screen. The add-cart
 * button either adds the product at once or, when the product has style groups, swaps the bottom
 * bar for a row of wheels, one per group. A click on a wheel reads every wheel's value and maps
 * each value to a product id through the group map kept in that wheel's tag. If the resulting id
 * differs from the shown product, the shared product loader is reloaded and updateProductInfo
 * rebuilds the wheels; otherwise the cart loader adds the product. mLastChoice and mLastWheelIndex
 * carry the selection across that reload, and reset clears them when the host moves to another
 * product.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.MainActivity;
import com.xiaomi.boxshop.loader.AddShoppingCartLoader;
import com.xiaomi.boxshop.widget.ArrayWheelAdapter;
import com.xiaomi.boxshop.widget.WheelAdapter;
import com.xiaomi.boxshop.widget.WheelView;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.BoxProductLoader;
import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class DetailAddShoppingCartHelper implements View.OnClickListener {
    /**
     * Id of the cart loader within the activity's support LoaderManager.
     */
    private static final int ADD_LOADER = 0;

    /**
     * product
     */
    private ProductDetailsInfo mProductDetailsInfo;
    /**
     * Id of the product whose details are shown; a wheel click compares each chosen value's id
     * against it to decide between adding to the cart and reloading.
     */
    private String mProductId;

    /**
     * loader
     */
    private AddShoppingCartLoader mAddLoader;
    /**
     * Product detail loader owned by the host; a wheel click points it at another product id and
     * forces a reload, and the cart loader shares its progress notifier.
     */
    private BoxProductLoader mLoader;

    /**
     * view
     */
    private FragmentActivity mActivity;
    private View mAddCart;
    /**
     * Panel holding the wheels, shown in place of the bottom bar while a style is chosen; its
     * visibility decides whether a reload auto-clicks a wheel and how quitChooseView leaves.
     */
    private ViewGroup mStyleView;
    private ViewGroup mStyleContainer;
    private View mBottomBar;
    /**
     * Image inside the add-cart button that pulses (zoom in, then zoom out) after a cart request
     * finishes; it is null when the button has no such child.
     */
    private View mAddCartImg;
    /**
     * Values of all wheels, in container order, taken at the last wheel click; each rebuilt wheel
     * picks from this list the value that is a key of its own group.
     */
    private ArrayList<String> mLastChoice = new ArrayList<String>();
    /**
     * Index of the wheel clicked last, used as the focus target when the panel opens or the wheels
     * are rebuilt.
     */
    private int mLastWheelIndex = 0;

    /**
     * Hooks the add-cart button to this listener and finds the wheel container inside styleView;
     * bottomBar may be null, and then the bar is never animated.
     */
    public DetailAddShoppingCartHelper(FragmentActivity activity,
            BoxProductLoader loader, View bottomBar, View addCartButton,
            ViewGroup styleView) {
        mActivity = activity;
        mBottomBar = bottomBar;
        mAddCart = addCartButton;
        mAddCart.setOnClickListener(this);
        mAddCartImg = mAddCart.findViewById(R.id.add_cart_img);
        mStyleView = styleView;
        mStyleContainer = (ViewGroup) mStyleView
                .findViewById(R.id.style_container);
        mLoader = loader;
    }

    /**
     * Drops the product and the saved selection, so choices made for one product don't pre-select
     * wheels or trigger an automatic add for the next one; the host calls it before reloading for
     * a new page.
     */
    public void reset() {
        mProductDetailsInfo = null;
        mProductId = "";
        mStyleContainer.removeAllViews();
        mLastChoice.clear();
        mLastWheelIndex = 0;
    }

    /**
     * Builds one wheel per style group that has at least two values. Slot 0 of each wheel holds
     * "choose" plus the first key of the group, and the values follow it. Each wheel starts on the
     * value saved in mLastChoice for its group, if there is one.
     */
    public void updateProductInfo(ProductDetailsInfo productDetailsInfo) {
        mProductDetailsInfo = productDetailsInfo;
        mProductId = mProductDetailsInfo.getProductId();
        // Old wheels are removed first, so a reload never stacks a second row of wheels.
        mStyleContainer.removeAllViews();
        int total = mProductDetailsInfo.getStyle().size();
        for (int j = 0; j < total; j++) {
            if (mProductDetailsInfo.getStyle().get(j) != null) {
                // The cast assumes each group is a LinkedHashMap, whose key order keeps the group
                // title first; the remaining keys are value names mapped to product ids.
                LinkedHashMap<String, String> style = (LinkedHashMap<String, String>) mProductDetailsInfo
                        .getStyle().get(j);
                Set<String> styleSet = style.keySet();
                String[] styleArray = styleSet.toArray(new String[styleSet
                        .size()]);
                ArrayList<String> styleValues = getList(mProductDetailsInfo,
                        j, styleArray);
                // A group with fewer than two values offers no choice and gets no wheel, so a
                // wheel's container index can differ from j. Example: groups with 3 values and 1
                // value give a 4-item wheel for the first and nothing for the second.
                if (styleValues.size() >= 2) {
                    String[] data = new String[styleValues.size() + 1];
                    data[0] = new StringBuilder().append(
                            ShopApp.getContext().getString(R.string.choose))
                            .append(styleArray[0]).toString();
                    for (int i = 0; i < styleValues.size(); i++) {
                        data[i + 1] = styleValues.get(i);
                    }
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
                            data);
                    StyleWheelView wheelView = new StyleWheelView(mActivity);
                    // Only the first wheel keeps its left divider line, so neighbouring wheels
                    // don't draw a doubled line.
                    if (j > 0) {
                        wheelView.shouldDrawLeftLine = false;
                    }
                    // The group map is kept in the tag so a click can turn the chosen value into a
                    // product id.
                    wheelView.setTag(style);
                    wheelView.setFocusable(true);

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mStyleContainer.addView(wheelView, params);
                    // The saved choice is found by value, since skipped groups have no wheel and
                    // the reloaded product may skip other groups than the last one.
                    String lastChoice = null;
                    // Example: with mLastChoice ["Red", "64G"], the colour group has "Red" as a
                    // key, so its wheel starts on "Red". If several saved values match, the last
                    // one wins.
                    for (String choice : mLastChoice) {
                        if (style.containsKey(choice)) {
                            lastChoice = choice;
                        }
                    }
                    wheelView.setAdapter(adapter, lastChoice);
                    wheelView.setOnClickListener(this);
                }
            }
        }

        if (mStyleContainer.getChildCount() > 0) {
            // reset wheelview position
            if (mLastWheelIndex >= mStyleContainer.getChildCount()) {
                mLastWheelIndex = 0;
            }
            // Focus moves only while the panel is open, so a plain page load with the bottom bar
            // showing leaves focus on the add-cart button.
            if (mStyleView.getVisibility() == View.VISIBLE) {
                mStyleContainer.getChildAt(mLastWheelIndex).requestFocus();
                // A saved choice means this reload came from a wheel click that changed the
                // product. Clicking the same wheel again now finds the loaded id and adds it to
                // the cart.
                if (!mLastChoice.isEmpty()) {
                    // auto switch to last choice, and prepare to add to cart
                    onClick(mStyleContainer.getChildAt(mLastWheelIndex));
                }
            }
        }
    }

    /**
     * Returns the value names of group index, skipping valueArray[0], which is the group title.
     * The value whose product id equals the shown product is moved to the front, so it lands in
     * slot 1, the wheel's default. Example: keys [title, "Red", "Blue", "Black"], with "Blue"
     * mapped to the shown id, give ["Blue", "Red", "Black"]. An empty key array gives an empty
     * list.
     */
    private ArrayList<String> getList(ProductDetailsInfo data, int index,
            String[] valueArray) {
        ArrayList<String> styleList = new ArrayList<String>();
        if (valueArray.length != 0) {
            for (int i = 1; i < valueArray.length; i++) {
                if (TextUtils.equals(
                        data.getProductId(),
                        ((LinkedHashMap<String, String>) data
                                .getStyle().get(index)).get(valueArray[i])))
                    styleList.add(0, valueArray[i]);
                else
                    styleList.add(valueArray[i]);
            }
            return styleList;
        }
        return styleList;
    }

    @Override
    public void onClick(View v) {
        if (v == mAddCart) {
            // Clicks that come before the first product load has finished are ignored.
            if (mProductDetailsInfo != null) {
                // With no wheels there is nothing to choose, so the product is added as it is.
                if (mStyleContainer.getChildCount() == 0) {
                    addToShoppingCart();
                } else {
                    /*
                     *  cart ----(exit)---> style
                     */
                    if (mBottomBar != null){
                        mBottomBar.startAnimation(AnimationUtils.loadAnimation(
                                ShopApp.getContext(), R.anim.menu_exit));
                        mBottomBar.setVisibility(View.GONE);
                    }
                    mStyleView
                            .startAnimation(AnimationUtils.loadAnimation(
                                    ShopApp.getContext(), R.anim.menu_enter));
                    mStyleView.setVisibility(View.VISIBLE);
                    // mLastWheelIndex is clamped in updateProductInfo, so it names an existing
                    // wheel here.
                    mStyleContainer.getChildAt(mLastWheelIndex).requestFocus();
                }
            }
        } else if (v instanceof StyleWheelView) {
            // Each wheel's value is mapped through its own group. The last wheel whose id differs
            // from the shown product decides pid, and if no wheel differs, the shown product is
            // added. Example: shown id A, with the colour wheel mapping to A and the size wheel to
            // B, gives pid B and a reload.
            String pid = mProductId;
            mLastChoice.clear();
            for (int i = 0; i < mStyleContainer.getChildCount(); i++) {
                StyleWheelView wv = (StyleWheelView) mStyleContainer
                        .getChildAt(i);
                if (wv == v) {
                    mLastWheelIndex = i;
                }
                // The value read here is not the title in slot 0, because the wheel snaps off slot
                // 0 and the up key stops at slot 1; the map lookup below depends on that.
                String currentChoice = wv.getCurrentValue();
                mLastChoice.add(currentChoice);
                HashMap<String, String> map = (HashMap<String, String>) wv
                        .getTag();
                String newpid = map.get(currentChoice);
                if (!newpid.equals(mProductId)) {
                    pid = newpid;
                }
            }
            if (pid.equals(mProductId)) {
                addToShoppingCart();
            } else {
                // The reload returns through the host's loader callbacks, which pass the new
                // details to updateProductInfo; there the saved choice and index trigger this
                // click again, so the new product is then added.
                mLoader.setProductId(pid);
                mLoader.forceLoad();
            }
        }
    }

    private void addToShoppingCart() {
        // The first call creates the loader through initLoader, and onCreateLoader sets the
        // product id at that point; later calls reuse mAddLoader and force a new request for the
        // current product.
        if (mAddLoader == null) {
            mActivity.getSupportLoaderManager().initLoader(ADD_LOADER, null,
                    mAddShoppingCartLoaderCallbacks);
        } else if (mProductDetailsInfo != null) {
            mAddLoader.setProductId(mProductDetailsInfo.getProductId());
            mAddLoader.forceLoad();
        }
    }

    /**
     * Closes the style panel. With forAnim true, used after a cart request, the panel leaves with
     * its own animation and the exit listener brings back the bottom bar and pulses the cart
     * image; if the panel is already hidden, the listener runs at once. With forAnim false, used
     * for the back key, the panel and bottom bar swap without the pulse. Focus returns to the
     * add-cart button in every case.
     */
    private void quitChooseView(boolean forAnim) {
        if (mStyleView.getVisibility() == View.VISIBLE) {
            if (forAnim) {
                Animation anim = AnimationUtils.loadAnimation(mActivity,
                        R.anim.disappear_right_bottom);
                anim.setAnimationListener(mStyleViewExitAnimationListener);
                mStyleView.startAnimation(anim);
                mStyleView.setVisibility(View.GONE);
            } else {
                /*
                 * style ----(exit)---> cart
                 */
                mStyleView.startAnimation(AnimationUtils.loadAnimation(
                        ShopApp.getContext(), R.anim.menu_exit));
                mStyleView.setVisibility(View.GONE);
                if (mBottomBar != null) {
                    mBottomBar.startAnimation(AnimationUtils.loadAnimation(
                            ShopApp.getContext(), R.anim.menu_enter));
                    mBottomBar.setVisibility(View.VISIBLE);    
                }
            }
        } else if (forAnim) {
            mStyleViewExitAnimationListener.onAnimationEnd(null);
        }
        mAddCart.requestFocus();
    }

    /**
     * Wheel that keeps its click listener itself and fires it from the center or enter key, and
     * that keeps slot 0, the group title, out of reach.
     */
    private class StyleWheelView extends WheelView {
        private OnClickListener mOnClickListener;

        @Override
        public void setOnClickListener(OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        public StyleWheelView(Context context) {
            super(context);
        }

        /**
         * Returns the text of the current slot, which is the group key that the tag map turns into
         * a product id.
         */
        public String getCurrentValue() {
            return getAdapter().getItem(getCurrentItem());
        }

        /**
         * Sets the adapter and starts on lastChoice when it matches a slot, otherwise on slot 1.
         * Wheels built in updateProductInfo hold the title plus at least two values, so they show
         * three items.
         */
        public void setAdapter(WheelAdapter adapter, String lastChoice) {
            super.setAdapter(adapter);
            setVisibleItems(adapter.getItemsCount() < 3 ? 2 : 3);
            if (lastChoice != null) {
                // auto switch to last choice
                for (int i = 0; i < adapter.getItemsCount(); i++) {
                    if (lastChoice.equals(adapter.getItem(i))) {
                        setCurrentItem(i);
                        break;
                    }
                }
            } else {
                // first item is title, so choose the next item
                setCurrentItem(1);
            }
        }

        @Override
        protected void notifyScrollingListenersAboutEnd() {
            if (getCurrentItem() == 0) {
                setCurrentItem(1);
            } else {
                super.notifyScrollingListenersAboutEnd();
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(this);
                }
                // Each handled key returns true, so the wheel consumes the key even when it does
                // nothing, and neither focus nor the pager reacts to it.
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (getCurrentItem() < getAdapter().getItemsCount() - 1) {
                    scroll(1, 500);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Stops at slot 1, so the title in slot 0 can't be reached with the keys.
                if (getCurrentItem() > 1) {
                    scroll(-1, 500);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Moves focus to the neighbouring wheel by finding this view in the container; at
                // the first or last wheel, focus stays where it is.
                for (int i = 0; i < mStyleContainer.getChildCount(); i++) {
                    if (this == mStyleContainer.getChildAt(i)) {
                        if (i > 0) {
                            // move focus from right to left
                            mStyleContainer.getChildAt(i - 1).requestFocus();
                        }
                        break;
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                for (int i = 0; i < mStyleContainer.getChildCount(); i++) {
                    if (this == mStyleContainer.getChildAt(i)) {
                        if (i < mStyleContainer.getChildCount() - 1) {
                            // move focus from left to right
                            mStyleContainer.getChildAt(i + 1).requestFocus();
                        }
                        break;
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back closes the panel and restores the bottom bar, without the cart pulse.
                quitChooseView(false);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs when the panel's exit animation ends, or is called directly with null when the panel
     * was already hidden. It shows the bottom bar only if the bar is hidden, then starts the cart
     * image pulse.
     */
    private Animation.AnimationListener mStyleViewExitAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mBottomBar != null && mBottomBar.getVisibility() != View.VISIBLE) {
                mBottomBar.startAnimation(AnimationUtils.loadAnimation(
                        ShopApp.getContext(), R.anim.menu_enter));
                mBottomBar.setVisibility(View.VISIBLE);    
            }
            if (mAddCartImg != null) {
                Animation anim = AnimationUtils.loadAnimation(
                        ShopApp.getContext(), R.anim.zoom_in);
                anim.setAnimationListener(mZoomInAnimationListener);
                mAddCartImg.startAnimation(anim);
            }
        }
    };

    /**
     * Chains the zoom-out after the zoom-in, which together make one pulse of the cart image.
     */
    private Animation.AnimationListener mZoomInAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mAddCartImg.startAnimation(AnimationUtils.loadAnimation(
                    ShopApp.getContext(), R.anim.zoom_out));
        }
    };

    private LoaderManager.LoaderCallbacks<AddShoppingCartLoader.Result> mAddShoppingCartLoaderCallbacks = new LoaderManager.LoaderCallbacks<AddShoppingCartLoader.Result>() {

        @Override
        public Loader<AddShoppingCartLoader.Result> onCreateLoader(int id,
                Bundle args) {
            // Assigning mAddLoader here is what lets later addToShoppingCart calls reuse it;
            // sharing the product loader's progress notifier makes both requests report to the
            // same indicator.
            mAddLoader = new AddShoppingCartLoader(mActivity);
            mAddLoader.setProgressNotifiable(mLoader.getProgressNotifiable());
            if (mProductDetailsInfo != null) {
                mAddLoader.setProductId(mProductDetailsInfo.getProductId());
            }
            return mAddLoader;
        }

        @Override
        public void onLoadFinished(Loader<AddShoppingCartLoader.Result> loader,
                AddShoppingCartLoader.Result data) {
            // Both outcomes close the panel and pulse the cart, but only success tells
            // MainActivity that the cart changed.
            if (data.isSuc) {
                quitChooseView(true);
                MainActivity.whenShoppingCartChanged();
                ToastUtil.show(ShopApp.getContext(), R.string.added_shopping_cart);
            } else {
                quitChooseView(true);
                // The server's description is shown when it is non-empty, otherwise a generic data
                // error.
                ToastUtil.show(ShopApp.getContext(),
                        TextUtils.isEmpty(data.description) ? ShopApp
                                .getContext().getString(R.string.data_error)
                                : data.description);
            }
            if (mAddListener != null) {
                mAddListener.onResult(data.isSuc);
            }
        }

        @Override
        public void onLoaderReset(Loader<AddShoppingCartLoader.Result> loader) {
        }

    };

    public void setOnAddShoppingCartListener(OnAddShoppingCartListener listener) {
        mAddListener = listener;
    }

    /**
     * Optional listener, set through setOnAddShoppingCartListener, that is told each result after
     * the toast.
     */
    private OnAddShoppingCartListener mAddListener = null;

    /**
     * Receives whether each add-to-cart request succeeded.
     */
    public interface OnAddShoppingCartListener {
        public void onResult(boolean isSuccess);
    }

}
